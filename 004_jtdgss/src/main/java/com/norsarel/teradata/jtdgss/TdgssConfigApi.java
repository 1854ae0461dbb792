/*
 * Loads two XML configuration files through the class-loader chain and answers queries about the
 * resulting DOM's Mechanisms, GlobalQOPs and LegalValues sections. The constructor hands both
 * streams to TdgssParseXml, and its parse result is the one Document that every query reads. Each
 * query first locates a section with FindNode, which keeps its result in the shared Mechanisms
 * field, so calls on one instance must not overlap. Mechanisms are keyed by their ObjectId
 * attribute, compared case-insensitively. The QOP lookups work in two phases: a mechanism's
 * MechQop text is matched against the Value attribute of a GlobalQOPs entry, whose attributes are
 * returned.
 */
package com.norsarel.teradata.jtdgss;

import java.io.InputStream;

import org.ietf.jgss.Oid;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class extracts the Java TDGSS configuration information from the TDGSS config xml files.
 */
public final class TdgssConfigApi {
    /**
     * Result slot of the recursive name search: GetNode writes the first match here and stops
     * descending once it is non-null, so it must be cleared before each new search, as FindNode
     * does. Because every query method shares this instance field, calls on one instance must not
     * run concurrently.
     */
    private Node Mechanisms = null;
    /**
     * Parsed configuration; it stays null if the constructor caught an exception, and each query
     * method then throws NullPointerException at doc.getFirstChild().
     */
    private Document doc;

    /**
     * The constructor where we process the two TDGSS config xml files.
     */
    public TdgssConfigApi() {
        // Both names are looked up as class-loader resources, so they are resolved from the root
        // of each loader's resource path.
        String xmlTdgssLibraryConfigFile = "TdgssLibraryConfigFile.xml";
        String xmlTdgssUserConfigFile = "TdgssUserConfigFile.xml";
        InputStream inputStreamLibrary = null;
        InputStream inputStreamUser = null;

        try {
            // Walks from this class's loader up through its parents, asking each loader only for
            // whichever file is still missing; a stream found lower in the chain is kept and never
            // replaced by a parent's copy.
            ClassLoader loader = this.getClass().getClassLoader();
            while (loader != null) {
                if (inputStreamLibrary == null) {
                    inputStreamLibrary = loader.getResourceAsStream(xmlTdgssLibraryConfigFile);
                }
                if (inputStreamUser == null) {
                    inputStreamUser = loader.getResourceAsStream(xmlTdgssUserConfigFile);
                }
                if (inputStreamUser != null && inputStreamLibrary != null) {
                    // Both files have been found, so no further parents are consulted. If the top
                    // of the chain is reached first, the missing stream stays null and is passed
                    // on as null.
                    break;
                }
                loader = loader.getParent();
            }
            TdgssParseXml parseTdgssXml =
                    new TdgssParseXml(inputStreamLibrary, inputStreamUser);
            // The parse result becomes the only data source for every later query.
            doc = parseTdgssXml.parse();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Finds a node with given name.
     */
    public Node GetNode(Node n, String name) {
        Node sibling = null;
        Node tmpNode = n;

        // A null start node, for example when FindNode is handed a null result from an earlier
        // search, returns whatever the field holds; after FindNode has cleared it, that is null.
        if (tmpNode == null) return Mechanisms;
        // Node type 1 is Node.ELEMENT_NODE; names compare case-insensitively, so an element
        // written as mechanisms also matches Mechanisms.
        if (tmpNode.getNodeType() == 1 && tmpNode.getNodeName() != null &&
                tmpNode.getNodeName().equalsIgnoreCase(name)) {
            Mechanisms = tmpNode;
        }

        // Search order is depth-first pre-order: a node's children are searched before its next
        // sibling, and the null test on the field stops all further descent once anything has
        // matched.
        if (Mechanisms == null && tmpNode.hasChildNodes()) {
            GetNode(tmpNode.getFirstChild(), name);
        }

        // Siblings of the start node are searched too, so a search begun at the root's first child
        // also reaches later top-level nodes. Each sibling adds one recursion level.
        sibling = tmpNode.getNextSibling();
        if (Mechanisms == null && sibling != null) {
            GetNode(sibling, name);
        }
        // The recursive calls' return values are ignored; the shared field carries the result back
        // up to the first caller.
        return Mechanisms;
    }

    /**
     * Resets the search result and finds a node with given name.
     *
     * @see GetNode
     */
    public Node FindNode(Node n, String name) {
        // Clearing first is what makes each search fresh; without it GetNode would return the
        // previous search's node without looking.
        Mechanisms = null;
        return GetNode(n, name);
    }

    /**
     * Retrieves the mechanisms defined in the config file.
     */
    public String[] GetMechanisms() {
        // Fixed capacity of 20 names; slots after the last enabled mechanism stay null, so callers
        // read up to the first null.
        String[] mechList = new String[20];
        int count = 0;
        String className = "";

        // If no Mechanisms element exists, mech is null and the next line throws
        // NullPointerException.
        Node mech = FindNode(doc.getFirstChild(), "Mechanisms");
        Node currentMech = mech.getFirstChild();
        Node myMechanismProperties = null;
        String myDesiredPropertyName = "MechanismEnabled";
        String myDesiredPropertyValue = "yes";
        // Walks the direct children of Mechanisms; text and comment nodes between elements are
        // passed over by the type test.
        while (currentMech != null) {
            if (currentMech.getNodeType() == 1) {
                // found first acts as the skip flag for NTLM and, when the mechanism is not
                // skipped, is reused below as the enabled flag.
                boolean found = false;
                if (currentMech.getNodeName().equalsIgnoreCase("Mechanism")) {
                    if (currentMech.hasAttributes() == true) {
                        if (currentMech.getAttributes().getLength() > 0) {
                            for (int x = 0; x < currentMech.getAttributes().getLength();
                                 x++) {
                                if (currentMech.getAttributes().item(x) != null) {
                                    if (currentMech.getAttributes().item(x).getNodeName().
                                            equalsIgnoreCase("Name")) {
                                        if (currentMech.getAttributes().item(x)
                                                .getNodeValue()
                                                .equalsIgnoreCase("NTLM")) {
                                            // NTLM mechanisms are skipped
                                            found = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A skipped mechanism takes no further part: it gets no class name and no slot in
                // mechList.
                if (found == true) {
                    currentMech = currentMech.getNextSibling();
                    continue;
                }
                // The enabled test runs for any element child, not only ones named Mechanism.
                // found becomes true when any MechanismProperties child carries
                // MechanismEnabled="yes", both compared case-insensitively; without that attribute
                // the mechanism is left out.
                Node currentMechChild = currentMech;
                for (int k = 0; k < currentMechChild.getChildNodes().getLength();
                     k++) {
                    if (currentMechChild.getChildNodes().item(k).getNodeType() ==
                            1) {
                        if (currentMechChild.getChildNodes().item(k).getNodeName().
                                equalsIgnoreCase("MechanismProperties")) {
                            NamedNodeMap mechAttrs = currentMechChild.getChildNodes().item(k).getAttributes();
                            if (currentMechChild.getChildNodes().item(k).
                                    hasAttributes() == true) {
                                for (int y = 0;
                                     y < mechAttrs.getLength();
                                     y++) {
                                    if (mechAttrs.item(y) != null) {
                                        if (mechAttrs.item(y).getNodeName().
                                                equalsIgnoreCase(myDesiredPropertyName)) {
                                            if (mechAttrs.item(y).getNodeValue().
                                                    equalsIgnoreCase(myDesiredPropertyValue)) {
                                                found = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The class name is built up while the mechanism's attributes are read, in the
                // order the NamedNodeMap returns them. The LibraryName part must be added before
                // the Prefix part for the result to be a usable name. Example: LibraryName="ABC"
                // with Prefix="KRB5" gives "com.norsarel.teradata.jabc.Krb5Mechanism".
                className = "com.norsarel.teradata.j"; // followed by library name, prefix and "Mechanism"
                // Example: LibraryName="gssp2sspi" maps to the fixed package part "gssp2gss.", and
                // Prefix="LDAPv3" becomes "LDAPV3", then "Ldapv3", which the ldapv3 test turns
                // into "Ldap", giving "com.norsarel.teradata.jgssp2gss.LdapMechanism".
                if (found == true) { // define class name
                    if (currentMech.hasAttributes() == true) {
                        if (currentMech.getAttributes().getLength() > 0) {
                            for (int i = 0; i < currentMech.getAttributes().getLength();
                                 i++) {
                                if (currentMech.getAttributes().item(i) != null) {
                                    if (currentMech.getAttributes().item(i).getNodeName().
                                            equalsIgnoreCase("LibraryName")) {
                                        if (!currentMech.getAttributes().item(i).
                                                getNodeValue().
                                                equalsIgnoreCase("gssp2sspi")) {
                                            className += currentMech.getAttributes().item(i).
                                                    getNodeValue().
                                                    toLowerCase() + ".";
                                        } else {
                                            className += "gssp2gss.";
                                        }
                                    } else {
                                        if (currentMech.getAttributes().item(i).getNodeName().
                                                equalsIgnoreCase("Prefix")) {
                                            String lowerVal = currentMech.getAttributes()
                                                    .item(i).getNodeValue()
                                                    .toUpperCase();
                                            // Upper-cases the first letter and lower-cases the
                                            // rest, so "spnego" becomes "SPNEGO" and then
                                            // "Spnego". An empty Prefix would make substring(0, 1)
                                            // throw StringIndexOutOfBoundsException.
                                            lowerVal = lowerVal.substring(0, 1) +
                                                    lowerVal.substring(1)
                                                    .toLowerCase();
                                            // Compared after recasing, so any spelling of ldapv3
                                            // maps to Ldap.
                                            if (lowerVal.equalsIgnoreCase("ldapv3")) {
                                                lowerVal = "Ldap";
                                            }
                                            className += lowerVal;
                                            className += "Mechanism";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // count advances only for enabled, non-skipped entries, so mechList stays packed
                // from index 0 in document order.
                if (found == true) { // add class name to mechList
                    mechList[count] = className;
                    count++;
                }
            }
            currentMech = currentMech.getNextSibling();
        }

        return mechList;
    }

    /**
     * Retrieves the object ids of the enabled mechanisms (MechanismEnabled="yes"), in file order.
     */
    public String[] GetOidsForMechanisms() {
        // Grows as needed and is returned at its exact size; the result is an empty array when no
        // mechanism is enabled.
        java.util.ArrayList<String> oids = new java.util.ArrayList<String>();
        Node mech = FindNode(doc.getFirstChild(), "Mechanisms");
        // The Mechanisms node is held in the local mech, which matters because GetPropertyForMech
        // below calls FindNode and overwrites the shared field on every iteration.
        for (Node m = mech.getFirstChild(); m != null; m = m.getNextSibling()) {
            if (m.getNodeType() == 1 && m.getNodeName().equalsIgnoreCase("Mechanism")) {
                Node objId = null;
                // No break, so if several attributes match ObjectId case-insensitively, the last
                // one read wins. Unlike GetMechanisms, NTLM entries are not excluded here.
                for (int i = 0; i < m.getAttributes().getLength(); i++) {
                    if (m.getAttributes().item(i).getNodeName().equalsIgnoreCase("ObjectId")) {
                        objId = m.getAttributes().item(i);
                    }
                }
                // The enabled test looks the mechanism up again by its ObjectId, so when ObjectIds
                // repeat, the first such mechanism that defines MechanismEnabled decides for all
                // of them.
                if (objId != null && "yes".equalsIgnoreCase(GetPropertyForMech(objId.getNodeValue(), "MechanismEnabled"))) {
                    oids.add(objId.getNodeValue());
                }
            }
        }
        return oids.toArray(new String[oids.size()]);
    }

    /**
     * Retrieves the QOPs for a given mechanism.
     */
    public int[] GetQopForMech(String objId) {
        // Ten slots with one kept for the -1 terminator, so at most nine QOP values fit; callers
        // read until they reach -1.
        int[] qops = new int[10];
        int qopCount = 0;

        Node n = FindNode(doc.getFirstChild(), "Mechanisms");
        NodeList mList = n.getChildNodes();
        // No break after a match: MechQop values of every mechanism with this ObjectId are
        // collected, in document order.
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                Node foundNode = null;
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ObjectId")) {
                                if (attrs.item(j).getNodeValue().equalsIgnoreCase(objId)) {
                                    foundNode = mList.item(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (foundNode != null) {
                    for (int k = 0; k < foundNode.getChildNodes().getLength();
                         k++) {
                        if (foundNode.getChildNodes().item(k).getNodeType() ==
                                1) {
                            if (foundNode.getChildNodes().item(k).getNodeName().
                                    equalsIgnoreCase("MechQop")) {
                                NamedNodeMap attrsQop = foundNode.getChildNodes().item(k).getAttributes();
                                if (foundNode.getChildNodes().item(k).
                                        hasAttributes() == true) {
                                    for (int y = 0;
                                         y < attrsQop.getLength();
                                         y++) {
                                        if (attrsQop.item(y) != null) {
                                            if (attrsQop.item(y).getNodeName().
                                                    equalsIgnoreCase("Value")) {
                                                // The Value attribute must be a decimal integer, or
                                                // NumberFormatException propagates. Example: MechQop
                                                // elements with Value="1" and Value="2" yield {1, 2,
                                                // -1, 0, ...}.
                                                qops[qopCount] = new Integer(attrsQop.item(y).
                                                        getNodeValue()).intValue();
                                                qopCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Terminator written after the last value; with no matching mechanism or QOP the result
        // starts with -1.
        qops[qopCount] = -1;
        return qops;
    }

    /**
     * Retrieves the global QOP settings for the given QOP of a mechanism.
     */
    public String[] GetInforForQOP(String objId, int qop) {
        // Slot order: 0 ConfidentialityAlgorithm, 1 KeyLength, 2 Mode, 3 Padding, 4
        // IntegrityAlgorithm; any attribute the matching GlobalQOPs entry lacks leaves its slot
        // null.
        String[] infoList = new String[5];
        int presentInGlobalQOPS = 0;
        String value = null;

        // Phase one finds the mechanism with this ObjectId and, among its MechQop children, the
        // one holding the requested qop; that element's text becomes the key into GlobalQOPs.
        Node n = FindNode(doc.getFirstChild(), "Mechanisms");
        NodeList mList = n.getChildNodes();
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes in Mechanisms
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                Node foundNode = null;
                int found = 0;
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ObjectId")) {
                                if (attrs.item(j).getNodeValue().equalsIgnoreCase(objId)) {
                                    foundNode = mList.item(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (foundNode != null) {
                    for (int k = 0; k < foundNode.getChildNodes().getLength();
                         k++) {
                        if (foundNode.getChildNodes().item(k).getNodeType() ==
                                1) {
                            if (foundNode.getChildNodes().item(k).getNodeName().
                                    equalsIgnoreCase("MechQop")) {
                                NamedNodeMap attrsQop = foundNode.getChildNodes().item(k).getAttributes();
                                if (foundNode.getChildNodes().item(k).
                                        hasAttributes() == true) {
                                    for (int y = 0;
                                         y < attrsQop.getLength();
                                         y++) {
                                        if (attrsQop.item(y) != null) {
                                            // Every attribute of the MechQop element, not only
                                            // Value, is parsed as an integer, so each must be a
                                            // decimal number or NumberFormatException propagates.
                                            if ((new Integer(attrsQop.item(y).
                                                             getNodeValue()).intValue()) == qop) {
                                                found = 1;
                                            }
                                        }
                                    }
                                }
                                // found is not reset between MechQop children: if the matching
                                // MechQop has no non-blank text, the next MechQop that has text
                                // supplies value instead.
                                if (found == 1) {
                                    Node nodeQop = foundNode.getChildNodes().item(k);
                                    // The first child must be a text node with non-blank content;
                                    // the text is kept untrimmed and trimmed only when compared.
                                    if (nodeQop.hasChildNodes() == true &&
                                            nodeQop.getFirstChild().getNodeType() == Node
                                            .TEXT_NODE &&
                                            nodeQop.getFirstChild().getNodeValue() !=
                                            null &&
                                            nodeQop.getFirstChild().getNodeValue().
                                            trim().length() > 0) {
                                        value = nodeQop.getFirstChild().getNodeValue();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Stops at the first mechanism whose QOPs matched, even if it supplied no value.
                if (found == 1) { // look for qop now
                    break;
                }
            }
        }
        Mechanisms = null;

        // Phase two: the first GlobalQOPs element whose Value attribute equals value, both trimmed
        // and compared case-insensitively, supplies the five settings. With value null nothing
        // matches and all slots stay null; without a GlobalQOPs element n1 is null and the next
        // line throws.
        Node n1 = FindNode(doc.getFirstChild(), "GlobalQOPs");
        mList = n1.getChildNodes();
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes in GlobalQOPs
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                if (presentInGlobalQOPS > 1) {
                    break;
                }
                NamedNodeMap attrs = mList.item(i).getAttributes();
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("Value")) {
                                if (value != null && attrs.item(j).getNodeValue().trim().
                                        equalsIgnoreCase(value.trim())) {
                                    presentInGlobalQOPS++;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The loop ends at the first matching entry, so later entries with the same Value
                // are ignored.
                if (presentInGlobalQOPS > 0) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ConfidentialityAlgorithm")) {
                                infoList[0] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("KeyLength")) {
                                infoList[1] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("Mode")) {
                                infoList[2] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("Padding")) {
                                infoList[3] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("IntegrityAlgorithm")) {
                                infoList[4] = attrs.item(j).getNodeValue();
                            }
                        }
                    }
                    break;
                }

            }
        }
        return infoList;
    }

    /**
     * Retrieves a property for a particular mechanism.
     *
     * @return : The value of the given property.
     */
    public String GetPropertyForMech(String objId, String propertyName) {
        // Returns the named MechanismProperties attribute of the first mechanism with this
        // ObjectId that defines it, or null; ObjectId and property name both compare
        // case-insensitively.
        String propValue = null;

        Node n = FindNode(doc.getFirstChild(), "Mechanisms");
        NodeList mList = n.getChildNodes();
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                Node foundNode = null;
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ObjectId")) {
                                if (attrs.item(j).getNodeValue().equalsIgnoreCase(objId)) {
                                    foundNode = mList.item(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                // If a matching mechanism lacks the property, the scan goes on to later mechanisms
                // with the same ObjectId.
                if (foundNode != null) {
                    for (int k = 0; k < foundNode.getChildNodes().getLength();
                         k++) {
                        if (foundNode.getChildNodes().item(k).getNodeType() ==
                                1) {
                            if (foundNode.getChildNodes().item(k).getNodeName().
                                    equalsIgnoreCase("MechanismProperties")) {
                                NamedNodeMap attrsProp = foundNode.getChildNodes().item(k).getAttributes();
                                if (foundNode.getChildNodes().item(k).
                                        hasAttributes() == true) {
                                    for (int y = 0;
                                         y < attrsProp.getLength();
                                         y++) {
                                        if (attrsProp.item(y) != null) {
                                            if (attrsProp.item(y).getNodeName().
                                                    equalsIgnoreCase(propertyName)) {
                                                propValue = attrsProp.item(y).getNodeValue();
                                                // Returns on the first hit, so a second
                                                // MechanismProperties child is consulted only when
                                                // the first one lacks the attribute.
                                                return propValue;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return propValue;
    }

    /**
     * Retrieves all properties of a mechanism.
     *
     * @param objId : The object id of the mechanism.
     * @return An array of <code>TdgssMechProp</code> objects.
     */
    public TdgssMechProp[] InquirePropertiesForMech(String objId) {
        // Working buffer of 100 entries, copied into an exact-size array at the end.
        TdgssMechProp[] props = new TdgssMechProp[100];
        int propCount = 0;
        String name = null;
        Integer value = null;
        Node n = FindNode(doc.getFirstChild(), "Mechanisms");
        NodeList mList = n.getChildNodes();
        // Every mechanism with this ObjectId contributes, and each attribute of its
        // MechanismProperties children yields at most one entry.
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                Node foundNode = null;
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ObjectId")) {
                                if (attrs.item(j).getNodeValue().equalsIgnoreCase(objId)) {
                                    foundNode = mList.item(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (foundNode != null) {
                    for (int k = 0; k < foundNode.getChildNodes().getLength();
                         k++) {
                        if (foundNode.getChildNodes().item(k).getNodeType() ==
                                1) {
                            if (foundNode.getChildNodes().item(k).getNodeName().
                                    equalsIgnoreCase("MechanismProperties")) {
                                NamedNodeMap attrsProp = foundNode.getChildNodes().item(k).getAttributes();
                                if (foundNode.getChildNodes().item(k).
                                        hasAttributes() == true) {
                                    for (int y = 0;
                                         y < attrsProp.getLength();
                                         y++) {
                                        if (attrsProp.item(y) != null) {

                                            name = attrsProp.item(y).getNodeName();
                                            // Type code: 1 when the value parses as an integer, 2
                                            // otherwise, and 3 for yes or no in any case, which
                                            // overrides the other two. Example: "10" gives 1,
                                            // "des" gives 2, "YES" gives 3.
                                            int type = 2;
                                            try {
                                                // The parsed Integer itself is discarded; only
                                                // whether parsing succeeds matters.
                                                Integer a = new Integer(attrsProp.item(y).getNodeValue());
                                                type = 1;
                                            } catch (NumberFormatException e) {
                                                type = 2;
                                            }
                                            if (attrsProp.item(y).getNodeValue().equalsIgnoreCase("yes") ||
                                                    attrsProp.item(y).getNodeValue().equalsIgnoreCase("no")) {
                                                type = 3;
                                            }
                                            String prop = attrsProp.item(y).getNodeValue();

                                            Integer genK = new Integer(type);
                                            // The inner FindNode locates LegalValues; the outer
                                            // one clears the field and searches from that node,
                                            // covering its subtree before its following siblings.
                                            // This lookup repeats for every attribute and resets
                                            // the shared field each time, while the loop keeps
                                            // running on the local mList. If neither element
                                            // exists, legalVals is null and the next line throws.
                                            Node legalVals = FindNode(FindNode(doc.getFirstChild(), "LegalValues"), "MechanismProperties");
                                            NamedNodeMap attrsProp1 = legalVals.getAttributes();
                                            // -1 marks that no legal value was found; it stays if
                                            // LegalValues/MechanismProperties has no attribute
                                            // with the same name, and such properties are left
                                            // out.
                                            value = new Integer("-1");
                                            if (legalVals.hasAttributes() == true) {
                                                for (int z = 0; z < attrsProp1.getLength(); z++) {
                                                    if (attrsProp1.item(z).getNodeName().equalsIgnoreCase(attrsProp.item(y).getNodeName())) {
                                                        // No break, so the last case-insensitive name match
                                                        // wins; a non-numeric legal value throws
                                                        // NumberFormatException.
                                                        value = new Integer(attrsProp1.item(z).getNodeValue());
                                                    }
                                                }
                                            }
                                            // An entry is kept only with a legal value other than
                                            // -1 and a non-empty name and value; a legal value
                                            // written as -1 is also dropped. Example:
                                            // MechanismEnabled="yes" with legal value 2 becomes
                                            // TdgssMechProp("MechanismEnabled", 2, 3, "yes").
                                            if (name != null && value.intValue() != -1 && prop != null && name.length() > 0 && prop.length() > 0) {
                                                props[propCount] = new TdgssMechProp(name, value, genK, prop);
                                                propCount++;
                                            }
                                            value = null;
                                            prop = null;
                                            name = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The copy trims off the null tail; the result is an empty array when the mechanism is
        // unknown or has no qualifying properties.
        TdgssMechProp[] myProps = new TdgssMechProp[propCount];
        for (int j = 0; j < propCount; j++) {
            myProps[j] = props[j];
        }

        return myProps;
    }

    /**
     * Retrieves the name and the object id of a mechanism.
     */
    public String[] GetInforForMech(Oid oid) {
        // Slot 0 holds the Name attribute and slot 1 the matched ObjectId as written in the file;
        // both stay null when no mechanism matches.
        String[] infoList = new String[2];
        int found = 0;

        Node n = FindNode(doc.getFirstChild(), "Mechanisms");
        NodeList mList = n.getChildNodes();
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes in Mechanisms
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                Node foundNode = null;
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ObjectId")) {
                                // The Oid is compared through its dotted-string form,
                                // case-insensitively against the ObjectId attribute.
                                if (attrs.item(j).getNodeValue().equalsIgnoreCase(oid.toString())) {
                                    // Name is searched across all attributes of the matched
                                    // element, so its position relative to ObjectId does not
                                    // matter.
                                    for (int k = 0; k < attrs.getLength();
                                         k++) {
                                        if (attrs.item(k) != null && attrs.item(k).getNodeName().equalsIgnoreCase("Name")) {
                                            infoList[0] = attrs.item(k).getNodeValue();
                                        }
                                    }
                                    infoList[1] = attrs.item(j).getNodeValue();
                                    // The break leaves only the attribute loop; later mechanisms
                                    // with the same ObjectId are still checked and overwrite both
                                    // slots, so the last match wins.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return infoList;
    }

    /**
     * Retrieves an attribute of an element in the LegalValues section as an integer.
     */
    public Integer GetPropertyForLegal(String Name, String Attr) {
        String value = null;

        // Searches the direct children of LegalValues for the first element named Name, compared
        // case-insensitively, that carries an attribute matching Attr.
        Node n = FindNode(doc.getFirstChild(), "LegalValues");
        NodeList mList = n.getChildNodes();
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                if (mList.item(i).getNodeName().equalsIgnoreCase(Name)) {
                    NamedNodeMap attrs = mList.item(i).getAttributes();
                    // Reset for each candidate, so an element with the right name but without Attr
                    // does not end the search.
                    value = null;
                    if (mList.item(i).hasAttributes() == true) {
                        for (int j = 0; j < attrs.getLength(); j++) {
                            if (attrs.item(j) != null) {
                                if (attrs.item(j).getNodeName().equalsIgnoreCase(Attr)) {
                                    value = attrs.item(j).getNodeValue();
                                    break;
                                }
                            }
                        }
                    }
                    if (value != null) {
                        break;
                    }
                }
            }
        }
        Integer intValue = null;
        if (value != null) {
            // Parsed as a decimal integer; a non-numeric attribute throws NumberFormatException,
            // while no match returns null.
            intValue = new Integer(value);
        }

        return intValue;
    }

    /**
     * Retrieves the global QOP settings for the first QOP of a mechanism.
     */
    public String[] GetInforForOID(String objId) {
        // Same five-slot layout as GetInforForQOP.
        String[] infoList = new String[5];
        String value = null;
        int found = 0;


        Node n = FindNode(doc.getFirstChild(), "Mechanisms");
        NodeList mList = n.getChildNodes();
        // Unlike GetInforForQOP, no qop number is given: the first MechQop with non-blank text, in
        // the first matching mechanism that has one, supplies the key.
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes in Mechanisms
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                // Reset for each element, so a matching mechanism with no usable MechQop text lets
                // the search go on to a later one with the same ObjectId.
                value = null;
                Node foundNode = null;
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ObjectId")) {
                                if (attrs.item(j).getNodeValue().equalsIgnoreCase(objId)) {
                                    foundNode = mList.item(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (foundNode != null) {
                    for (int k = 0; k < foundNode.getChildNodes().getLength();
                         k++) {
                        if (foundNode.getChildNodes().item(k).getNodeType() ==
                                1) {
                            if (foundNode.getChildNodes().item(k).getNodeName().
                                    equalsIgnoreCase("MechQop")) {
                                Node nodeQop = foundNode.getChildNodes().item(k);
                                if (nodeQop.hasChildNodes() == true &&
                                        nodeQop.getFirstChild().getNodeType() == Node
                                        .TEXT_NODE &&
                                        nodeQop.getFirstChild().getNodeValue() !=
                                        null &&
                                        nodeQop.getFirstChild().getNodeValue().
                                        trim().length() > 0) {
                                    value = nodeQop.getFirstChild().getNodeValue();
                                    break;
                                }
                            }
                        }
                    }
                    if (value != null) {
                        break;
                    }
                }
            }
        }

        Mechanisms = null;

        // Same lookup as phase two of GetInforForQOP: the first GlobalQOPs element whose trimmed
        // Value matches case-insensitively fills the slots, and all slots stay null if value is
        // null.
        Node n1 = FindNode(doc.getFirstChild(), "GlobalQOPs");
        mList = n1.getChildNodes();
        for (int i = 0; i < mList.getLength(); i++) { // for all nodes in GlobalQOPs
            // match is reset for each child, and the loop exits at the first entry that matched.
            int match = 0;
            if (mList.item(i).getNodeType() == 1) { // if the current child is elementNode
                NamedNodeMap attrs = mList.item(i).getAttributes();
                if (mList.item(i).hasAttributes() == true) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("Value")) {
                                if (value != null && attrs.item(j).getNodeValue().trim().
                                        equalsIgnoreCase(value.trim())) {
                                    match++;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (match > 0) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        if (attrs.item(j) != null) {
                            if (attrs.item(j).getNodeName().equalsIgnoreCase("ConfidentialityAlgorithm")) {
                                infoList[0] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("KeyLength")) {
                                infoList[1] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("Mode")) {
                                infoList[2] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("Padding")) {
                                infoList[3] = attrs.item(j).getNodeValue();
                            } else if (attrs.item(j).getNodeName().equalsIgnoreCase("IntegrityAlgorithm")) {
                                infoList[4] = attrs.item(j).getNodeValue();
                            }
                        }
                    }
                    break;
                }
            }
        }

        return infoList;
    }
}
