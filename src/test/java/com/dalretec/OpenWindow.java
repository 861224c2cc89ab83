package com.dalretec;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Fresh disk images for the class, and a new main window for each test.
 */
abstract class OpenWindow
{
    Frame frame;

    @BeforeClass
    public static void images() throws Exception
    {
        TestDisks.write();
    }

    @Before
    public void open() throws Exception
    {
        frame = TestDisks.frame();
    }

    @After
    public void close() throws Exception
    {
        TestDisks.close(frame);
    }
}
