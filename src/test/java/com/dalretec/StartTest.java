/*
 * Starts the program in child JVMs to check how it ends. It should exit with code 1 and the
 * engine's message when the disk path cannot be opened, and with code 0 from File > Exit or from
 * closing the window. It also runs the main methods of HexByteTest and DiskMapTest in this JVM and
 * captures their output, expecting a success line and no output at all.
 */
package com.dalretec;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that start or end a program: each in a JVM of its own, or the first commit's runners.
 */
public class StartTest
{
    @BeforeClass
    public static void images() throws Exception
    {
        TestDisks.write();
    }

    /** Exit code and standard output of a JVM running main of the class, on the given disks. */
    static String[] run(String disks, String main, String... args) throws Exception
    {
        // The child uses this JVM's java binary, class path and native library path, so it loads
        // the same classes and native libraries.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-cp", System.getProperty("java.class.path"), main);
        pb.command().addAll(Arrays.asList(args));
        // The test expects a path that does not exist to make the engine refuse access.
        pb.environment().put("BROX_DISKS", disks);
        // Standard error goes to the test's own stream, so only standard output is captured and
        // compared.
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process p = pb.start();
        // Output is read to end of stream before waiting, so a full pipe buffer cannot stall the
        // child.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        if(!p.waitFor(60, TimeUnit.SECONDS))
            p.destroyForcibly();
        return new String[] { String.valueOf(p.exitValue()), out };
    }

    @Test
    public void accessRefusedEndsTheProgram() throws Exception
    {
        String[] r = run("/nonexistent/disk.img", "com.dalretec.Dalretec");
        assertEquals("You must have administrator priviledges.", r[1]);
        assertEquals("1", r[0]);
    }

    @Test
    public void exitAndClosingTheWindowEndTheProgram() throws Exception
    {
        String disks = System.getenv("BROX_DISKS");
        // The child runs StartTest.main, so its exit code shows whether the program ended by
        // itself: 0 from the window's exit handling, or 3 if main got past the action.
        assertEquals("0", run(disks, StartTest.class.getName(), "menu")[0]);
        assertEquals("0", run(disks, StartTest.class.getName(), "close")[0]);
    }

    /** Opens the window, then File > Exit or closes it; ends with 3 if the program goes on. */
    public static void main(String[] args) throws Exception
    {
        // The Frame is built on the child's main thread and the exit action runs on the event
        // thread; the program must end the JVM there, before System.exit(3) is reached.
        Frame f = new Frame(JEngine.getInstance());
        EventQueue.invokeAndWait(() -> {
            if(args[0].equals("menu"))
                f.miFileExit.doClick();
            else
                f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        });
        System.exit(3);
    }

    @Test
    public void firstCommitsRunners() throws Exception
    {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream hex = new ByteArrayOutputStream(), map = new ByteArrayOutputStream();
        try
        {
            // Each runner writes into its own buffer, and DiskMapTest's standard error is captured
            // too, so output on either stream fails the empty check.
            System.setOut(new PrintStream(hex, true));
            HexByteTest.main(new String[0]);
            System.setOut(new PrintStream(map, true));
            System.setErr(new PrintStream(map, true));
            DiskMapTest.main(new String[0]);
        }
        finally
        {
            // Restored in finally, so a runner that throws cannot leave the streams redirected for
            // later tests.
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("All tests passed!", hex.toString().trim());
        assertEquals("", map.toString());
    }
}
