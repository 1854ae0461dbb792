package com.norsarel.teradata.jtdgss;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ietf.jgss.GSSException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class implements the parsing of xml file.
 */
public final class TdgssParseXml {

    /** The encoding of output file */
    public static final String outputEncoding = "UTF-8";

    /** The printwriter where validation messages will be printed */
    private static PrintWriter out;

    /** LIB xml file */
    private InputStream LibFile;

    /** USER xml file */
    private InputStream UserFile;

    private Node Root = null;

    /**
     * Set by getLegalNode and kept: once found, later calls return it without searching again.
     */
    public Node LegalNode = null;
    
    
    /** Number of spaces to indent. */
    private int indent = 0;

    /** The string of spaces to indent per indentation level. */
    private static final String basicIndent = "  ";


    // Constants

    static final String JAXP_SCHEMA_LANGUAGE = 
	"http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    static final String W3C_XML_SCHEMA = 
	"http://www.w3.org/2001/XMLSchema";
    static final String JAXP_SCHEMA_SOURCE = 
	"http://java.sun.com/xml/jaxp/properties/schemaSource";


    /**
     * This function return a TdgssParseXml object.
     *
     * @param LibFile The stream of the libxxmechanisms.xml file
     * @param UserFile The stream of the usrxxmechanisms.xml file
     *
     * @exception GSSException If Xml file is null
     * @exception Exception If the output encoding is not supported
     */

    public TdgssParseXml(InputStream LibFile, InputStream UserFile) throws GSSException, Exception {
        if (LibFile  == null) {
            throw new GSSException(GSSException.FAILURE,
                -520093543, "LibFile parameter null");
        }

        if (UserFile  == null) {
            throw new GSSException(GSSException.FAILURE,
                -520093543, "UserFile parameter null");
        }


        // Shared static writer: each new instance replaces it for all instances. UTF-8 is always
        // supported, so no encoding error arises here.
        OutputStreamWriter outWriter = new OutputStreamWriter(System.out, outputEncoding);
        out = new PrintWriter(outWriter, true);

        this.LibFile  = LibFile;
        this.UserFile = UserFile;

    }


    // Find the first element under Source whose name matches Target.

    Node FindNode(Node target, Node source)
    {

	if (target == null) return null;

	if ((source.getNodeType() == Node.ELEMENT_NODE) &&
		(source.getNodeName() != null) &&
		(target.getNodeName().equalsIgnoreCase(source.getNodeName())))
		    return source;
	else
	{
	    Node node = null;

	    if (source.hasChildNodes())
		node = FindNode(target, source.getFirstChild());

	    if (node != null) return node;

	    Node sibling = source.getNextSibling();

	    // Siblings of a LegalValues element are not searched, so a search that starts at the legal
	    // area stays inside it.
	    if ((sibling != null) && (! source.getNodeName().equalsIgnoreCase("LegalValues")))
	        sibling = FindNode(target, sibling);
	    else
		sibling = null;

	    return sibling;
	}

    }



    // Validate the attributes of a node with the LegalValues Area

    int ValidateAttributes(Node Target, Node source)
    {

	Node node = null;
	Node labelNode = FindNode(Target, source);
	boolean found = false;
	String targetName, labelName;

	NamedNodeMap targetMap = Target.getAttributes();

	/*
	 * Each attribute must match either a legal attribute name or
	 * the legal value of the corresponding node in LegalValues
	 */

	for (int i = 0; i < targetMap.getLength(); i++)
	{
	    node = null;
	    if ((node = FindNode(targetMap.item(i), source)) != null)
	    {
		NamedNodeMap legalMap = node.getAttributes();

		found = false;

		/*
		 * The attribute value may contain any legal attribute name
		 */

		for (int j = 0; j < legalMap.getLength(); j++)
		{
		    // Substring test, case-insensitive: value "KERBEROS_V5" passes if the legal element
		    // has an attribute named "kerberos".
		    targetName = targetMap.item(i).getNodeValue().toUpperCase();
		    labelName  = legalMap.item(j).getNodeName().toUpperCase();

		    if (targetName.indexOf(labelName) >= 0)
		    {
			found = true;
			break;
		    }
		}

		if (found)
		    continue;

            	// The text of the legal element's first child, if any, is searched for the value:
            	// legal text "YES NO" accepts "no", and also any substring such as "E".
            	labelName  = ((node.getFirstChild() == null) || (node.getFirstChild().getNodeValue() == null)) ? null : node.getFirstChild().getNodeValue().toUpperCase();
		targetName = targetMap.item(i).getNodeValue().toUpperCase();

            	if ((labelName != null) &&
		     (labelName.indexOf(targetName) >= 0))
                	found = true;
		else
		    found = false;
	    }
	    else if (labelNode != null)
	    {
		NamedNodeMap legalMap = labelNode.getAttributes();
		found = false;
		for (int j = 0; j < legalMap.getLength(); j++)
		{
		    targetName = targetMap.item(i).getNodeName().toUpperCase();
		    labelName  = legalMap.item(j).getNodeName().toUpperCase();

		    if (targetName.indexOf(labelName) >= 0)
		    {
			found = true;
			break;
		    }
		}
	    }

	    // Errors are printed without a newline; parse appends " OF LIB FILE" or " OF USER FILE" to
	    // the same line.
	    if ((!found) && ((labelNode != null) || (node != null)))
	    {
		System.out.print("\nError in " + targetMap.item(i).getNodeName());
		return(0);
	    }
	}

	return(1);
    }

    // Validate the final value with the LegalValues Area

    int ValidateData(Node target, Node source)
    {

	boolean found;
	String names;
        String valueName;
	String labelName;
	StringTokenizer toks;

	Object text = null;
	Node sourceNode = FindNode(target, source);
	if (sourceNode == null)
	    return(1);

	names = (String)target.getFirstChild().getNodeValue();

	if (names == null)
	    return(1);

	// Callers pass only non-blank text. A blank value would yield no tokens and return 0.
	toks = new StringTokenizer(names);

	found = false;
	while (toks.hasMoreTokens())
	{
	    found = false;
	    names = toks.nextToken();

	    NamedNodeMap legalMap = sourceNode.getAttributes();


	    for (int j = 0; j < legalMap.getLength(); j++)
	    {
		valueName = names.toUpperCase();

		labelName  = legalMap.item(j).getNodeName().toUpperCase();

		if (labelName.indexOf(valueName) >= 0)
		{
		    found = true;
		}
	    }

	    if (! found)
	    {
		    out.print("\n Error in " + names);
		    break;
	    }

	}

	return (found ? 1 : 0);
    }


 /*
  * Validate each node in the Target list with nodes in Legal list
  *
  * @param target, source - Nodes to compare
  *
  */

    private int Validate(Node target, Node source)
    {
        int result = 1;

	/*
	 *  Nothing left to validate
	 */

	if (target == null)
	    return(result);

	/*
	 * first check to see if attribute is legal
	 */

	if (target.getNodeType() == Node.ELEMENT_NODE)
	{

	    if (target.hasAttributes())
	    {
		result = ValidateAttributes(target, source);
	    }

	    if (result == 0)
		return(result);

            if ( target.hasChildNodes())
                if (target.getFirstChild().getNodeType()  == Node.TEXT_NODE)
                {
		    if (target.getFirstChild().getNodeValue() != null)
		    {
		    	String token = (String)target.getFirstChild().getNodeValue();
			token = token.trim();
			if (token.length() > 0)
			{
				result = ValidateData(target, source);
			}
		    }
		}

	    if (result == 0)
		return(result);
       }


	/*
	 * Check out all the children of this particular node.
	 */

	if ((target.hasChildNodes()) && (! target.getNodeName().equalsIgnoreCase("LegalValues")))
	{
	    result = Validate(target.getFirstChild(), source);
	}

	if (result == 0)
	    return(result);


	/*
	 * Skip a LegalValues sibling and go on with the next node
	 */

	Node nextNode = target.getNextSibling();

	// Only one LegalValues element directly after target is skipped.
	if ((nextNode != null) && (nextNode.getNodeName().equalsIgnoreCase("LegalValues")))
	   nextNode = nextNode.getNextSibling();

	if (nextNode != null)
	    result = Validate(nextNode, source);

	return(result);
    }


    /*
     * Find the Legal area in LIB for further processing.
     *
     */

    Node getLegalNode(Node target)
    {

	if (target == null)
	    return LegalNode;

	if ((target.getNodeType() == Node.ELEMENT_NODE) &&
                (target.getNodeName() != null) &&
                (target.getNodeName().equalsIgnoreCase("LegalValues")))
	    LegalNode = target;

	if ((LegalNode == null) && (target.hasChildNodes()))
	    LegalNode = getLegalNode(target.getFirstChild());

	Node sibling = target.getNextSibling();

	if ((LegalNode == null) && (sibling != null))
	    LegalNode = getLegalNode(sibling);

	return(LegalNode);
    }


    /*
     * Merge the Attributes and the text value from the USER node into the LIB node.
     * Existing attributes get the source value, missing ones are added.
     * Source text tokens not already in the target text are appended.
     */


    void MergeAttributes(Node target, Node source)
    {
	int sourceIndex = -1;
	Node replacement;
	String targetValue = null;
	String sourceValue = null;
        StringTokenizer sourceToks = null;

        if (source.hasAttributes())
        {
            for (int i = 0; i < source.getAttributes().getLength(); i++)
            {
		sourceIndex = -1;
                for (int j = 0; j < target.getAttributes().getLength(); j++)
                {
                    if (target.getAttributes().item(j).getNodeName().
                        equalsIgnoreCase(source.getAttributes().item(i).getNodeName()))
                    {
			sourceIndex = j;
			break;
                    }
                }
		if (sourceIndex < 0)
		{
			replacement = source.getAttributes().item(i);
			replacement = target.getOwnerDocument().importNode(replacement, true);
			target.getAttributes().setNamedItem( replacement );
		}
		else
		{
			target.getAttributes().item(sourceIndex).setNodeValue(source.getAttributes().item(i).
			getNodeValue());
		}

            }
        }

        /*
         * Merge the values.
         */

        if (target.hasChildNodes())
        {
            if (target.getFirstChild().getNodeType() == Node.TEXT_NODE)
            {
                if (target.getFirstChild().getNodeValue() != null)
                {
                    Object token = target.getFirstChild().getNodeValue();
                    token = token.toString().trim();
		    // Target text counts only if its first child is a non-blank text node.
		    if (token.toString().length() > 0)
			    targetValue = target.getFirstChild().getNodeValue();
                }
            }
        }

        if (source.hasChildNodes())
        {
            if (source.getFirstChild().getNodeType() == Node.TEXT_NODE)
            {
                if (source.getFirstChild().getNodeValue() != null)
                {
                    Object token = (Object)source.getFirstChild().getNodeValue();
                    token = token.toString().trim();
                    if (token.toString().length() > 0)
			sourceToks = new StringTokenizer(source.getFirstChild().getNodeValue());
                }
            }
        }

	/*
	 * Always copy the value if target does not exist
	 */

	if ((targetValue == null) && (sourceToks != null))
        {
            if (target.hasChildNodes())
		target.getFirstChild().setNodeValue(source.getFirstChild().getNodeValue());
		else
		{
                    Node oldnode = source.getFirstChild();
                    Node newnode = (Node)target.getOwnerDocument().importNode(oldnode, true);
                    target.appendChild(newnode);
                    newnode.setNodeValue(newnode.getNodeValue());
		}
	}



	/*
	 * Both target and source values exist, so merge the values
	 */

	String returnValue = "";


	if ((targetValue != null) && (sourceToks != null))
	{
	    returnValue = returnValue.concat(target.getFirstChild().getNodeValue());

	    while(sourceToks.hasMoreTokens() )
	    {

		sourceValue = sourceToks.nextToken();

		// Tokens that are already whole tokens of the target text, ignoring case, are dropped.
		// Target "DES AES " merged with "aes 3des" gives "DES AES 3des ".
		if (!Arrays.asList(targetValue.toUpperCase().split("\\s+")).contains(sourceValue.toUpperCase()))
		returnValue = returnValue.concat(((returnValue.length() > 0) && !Character.isWhitespace(returnValue.charAt(returnValue.length() - 1))) ? " " : "").concat(sourceValue.concat(" "));

	    }

	    target.getFirstChild().setNodeValue(returnValue);
	}

    }


    /*
     * This method Merges the USER document into the LIB document.
     *
     * Rules:
     *
     * If a source child element has exactly one target child of the same
     * name, it is merged into that child.
     *
     * If there are several target children of the same name, the source
     * child is merged into the last one sharing an attribute name and
     * value with it, or appended if there is none.
     *
     * If no target child has the same name, the source child is appended.
     *
     * @param target, source - Nodes to compare
     *
     */

    private Document Merge(Node target, Node source)
    {
        // First merge Attributes if any

	boolean found;
	int index = 0;

	NodeList sourceList, targetList;

	Node nodeToInsert = null;
	Node current = null;

	if (target == null)
	    return source.getOwnerDocument();

	if (source == null)
	    return target.getOwnerDocument();

	short nodeType;
	int index2;
	int index3;
	int index4;
	Object node;

	MergeAttributes(target, source);

	sourceList = source.getChildNodes();
	targetList = target.getChildNodes();

	// Non-element source children are skipped here; their text was merged by MergeAttributes
	// above.
	for (int i = 0; i < sourceList.getLength(); i++)
	{
		nodeType = (short)sourceList.item(i).getNodeType();

		current = sourceList.item(i);

		if (nodeType != Node.ELEMENT_NODE)
		{
			continue;
		}

		found = false;
                index3 = 0;
		index4 = -1;
		index2 = -1;
		// targetList is a live NodeList, so nodes appended in earlier iterations are seen by later
		// source children.
		for (index = 0; index < targetList.getLength(); index++)
		{
                    nodeType = (short)targetList.item(index).getNodeType();
                    node   = (Object)targetList.item(index);


                    if (nodeType != Node.ELEMENT_NODE)
                    {
                        continue;
                    }

		    if ((sourceList.item(i).getNodeName().
					equalsIgnoreCase(targetList.item(index).getNodeName()) &&
					sourceList.item(i).hasAttributes()) && (targetList.item(index).hasAttributes()))
		    {

			for (int p = 0; p < sourceList.item(i).getAttributes().getLength(); p++)
			{
				for (int q = 0; q < targetList.item(index).getAttributes().getLength(); q++)
				{
					if ((sourceList.item(i).getAttributes().item(p).
					getNodeValue().equalsIgnoreCase(
					targetList.item(index).getAttributes().item(q).getNodeValue())) &&
					(sourceList.item(i).getAttributes().item(p).
					getNodeName().equalsIgnoreCase(
					targetList.item(index).getAttributes().item(q).getNodeName())))
					{
						// Not cleared on a later match, so the last target sharing an attribute
						// name and value wins.
						index2 = index;
					}
				}
			}
		    }
                    if (sourceList.item(i).getNodeName().
                                        equalsIgnoreCase(targetList.item(index).getNodeName()))
                    {
			index3++;
			if (found == false)
				index4 = index;
                        found = true;

                    }
                }

		// Only one node with this name in Target: merge into it

		if ((found == true) && (index3 == 1))
		{
			nodeToInsert = targetList.item(index4);
			Merge(nodeToInsert, sourceList.item(i));

		}

		// Several nodes with this name: merge into the attribute match,
		// insert if no attributes to match with

		if ((found == true) && (index3 > 1))
		{
			if (index2 >= 0)
			{
				Merge(targetList.item(index2), sourceList.item(i));
			}
			else
			{
				Node oldnode = sourceList.item(i);
				Node newnode = (Node)
				target.getOwnerDocument().importNode(oldnode, true);
				target.appendChild(newnode);
			}
		}


		// Insert if no nodeName match at all

		if (found == false)
			{
			Node oldnode = sourceList.item(i);
			Node newnode = (Node)
			target.getOwnerDocument().importNode(oldnode, true);
			// Imports a deep copy. At the document level this would add a second root element,
			// which DOM rejects, so the LIB and USER roots must share a name.
			target.appendChild(newnode);
			}

	}

	return target.getOwnerDocument();

    }

    /**
     * This function returns a Document resulting from the merge of UserFile into LibFile.
     *
     * @return a Document Object that represent the result of parsing.
     *
     * @exception GSSException If error or wrong configuration file.
     * @exception Exception If error during parsing
     */

    public Document parse () throws GSSException, Exception {

	    Object returnValue = null;

        /*
         * Parser options, initialized with default values
         */

        int    errCode      = 0;

        boolean n     =  false;
        boolean v     =  false;
        boolean va    =  false;
        String schSource = null;
	boolean erref =  false;

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	boolean  Namespaces = true;
	boolean  Validating = false;
	boolean  Schema = false;

	// With these fixed values the parser is namespace aware and non-validating, and neither schema
	// block below runs.
	factory.setNamespaceAware(n || Namespaces);
	factory.setValidating(v || Validating || va || Schema);

	if (Schema)
	{
	/*
	 * Setting the XML Schema language
	 */

	try
	{
		factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	}
	catch (IllegalArgumentException x)
	{
		throw new GSSException(GSSException.FAILURE,
			-520093543,
			"Error: JAXP DocumentBuilderFactory attribute not recognized: " + JAXP_SCHEMA_LANGUAGE);
	}

	}

	if (schSource != null)
	{
		File file = new File(schSource);
		factory.setAttribute(JAXP_SCHEMA_SOURCE, file);
	}

	// erref is false, so entity references are expanded into their text.
	factory.setExpandEntityReferences(!erref);

	// Do not resolve external entities
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        DocumentBuilder parser = null;

	parser = factory.newDocumentBuilder();


	OutputStreamWriter errWriter = new OutputStreamWriter(System.err, outputEncoding);
	// This handler throws on errors and fatal errors, so a malformed file aborts parse. Warnings
	// are only printed to standard error.
	parser.setErrorHandler(new MyErrorHandler(new PrintWriter(errWriter, true)));

	Document libDoc;

	libDoc =  parser.parse(LibFile);

	if (libDoc == null)
	    throw new GSSException(GSSException.FAILURE, -520093543,
		"Problem while PARSING the LIB xml file");

	Document usrDoc;

	usrDoc =  parser.parse(UserFile);

	if (usrDoc == null)
	    throw new GSSException(GSSException.FAILURE, -520093543,
		"Problem while PARSING the USER xml file");

/*
 * VALIDATE LIB and USER file nodes against the LIB legal values.
 */

        Node legal = getLegalNode(libDoc.getFirstChild());


	boolean valid = true;

	if (Validate(libDoc.getFirstChild(), legal) == 0)
	{
	    out.println(" OF LIB FILE \n");
	    errCode = -520093539;
	    throw new GSSException(GSSException.FAILURE, errCode , TdgssException.ErrStr(errCode));
	}

	if (Validate(usrDoc.getFirstChild(), legal) == 0)
	{
	    out.println(" OF USER FILE \n");
	    errCode = -520093539;
	    throw new GSSException(GSSException.FAILURE, errCode , TdgssException.ErrStr(errCode));
	}

/*
 * MERGE USER file nodes into LIB file nodes.
 */

	Merge(libDoc, usrDoc);
	return libDoc;


  }




    /**
     * A simple implementation of the SAX2 ErrorHandler.
     * Warnings are printed on the given writer, errors are thrown.
     */
    private static class MyErrorHandler implements ErrorHandler {
	/** Error handler to report errors and warnings */
  	private PrintWriter out;


	/** Create handler */
	MyErrorHandler(PrintWriter out) { this.out = out; }


	/**
	 * Returns a string describing parse exception details
	 */
	private String getParseExceptionInfo(SAXParseException spe) {
	    String systemId = spe.getSystemId();

	    // Documents parsed from a bare stream carry no system id, so this usually prints "null".
	    if (systemId == null) systemId = "null";

	    return ("URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage());
	}


	/** Warning. */
	public void warning(SAXParseException spe) throws SAXException {
	    out.println ("Warning: " + getParseExceptionInfo(spe));
	}


	/** Error. */
	public void error(SAXParseException spe) throws SAXException {
	    String message = "Error: " + getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}


	/** Fatal error. */
	public void fatalError(SAXParseException spe) throws SAXException {
	    String message = "Fatal Error: " + getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}

    }  // class MyErrorHandler


} // class TdgssParseXml
