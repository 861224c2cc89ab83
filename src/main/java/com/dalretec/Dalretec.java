package com.dalretec;

/**
 * Starts the program: the main window over the disk engine, or a message and exit code 1 when the
 * engine refuses access.
 */
class Dalretec
{
    public static void main(String[] args)
    {
        try
        {
            new Frame(JEngine.getInstance());
        }
        catch(AccessDeniedError e)
        {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
