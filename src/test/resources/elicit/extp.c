/* the source of an external procedure, sent to the server when it asks for it */
void extp(int *a, char sqlstate[6])
{
	*a = *a + 1;
}
