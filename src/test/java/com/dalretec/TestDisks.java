package com.dalretec;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the two disk images that BROX_DISKS names, before JEngine first reads them. Disk 0 (20
 * cylinders): a Linux primary, a gap, a swap primary, a gap, an extended partition with two
 * logicals in two EBRs, and free space to the end. Disk 1 (10 cylinders): its MBR with one NTFS
 * primary.
 */
class TestDisks
{
    static final long CYL = 255 * 63;

    static String[] paths()
    {
        return System.getenv("BROX_DISKS").split(":");
    }

    static void write() throws IOException
    {
        try(RandomAccessFile f = image(0, 20))
        {
            entry(f, 0, 0, 0x80, 0x83, 63, 64197, 0);
            entry(f, 0, 1, 0x00, 0x82, 96390, 32130, 0);
            entry(f, 0, 2, 0x00, 0x05, 160650, 128520, 0);
            entry(f, 160650, 0, 0x00, 0x83, 160713, 32067, 160650);
            entry(f, 160650, 1, 0x00, 0x05, 192780, 48195, 160650);
            entry(f, 192780, 0, 0x00, 0x06, 192843, 48132, 192780);
        }
        try(RandomAccessFile f = image(1, 10))
        {
            entry(f, 0, 0, 0x00, 0x07, 63, 80262, 0);
        }
    }

    private static RandomAccessFile image(int disk, long cylinders) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(paths()[disk], "rw");
        f.setLength(0);
        f.setLength(cylinders * CYL * 512);
        return f;
    }

    /** One entry of the table at sector table: CHS from the absolute sectors, start relative to base. */
    private static void entry(RandomAccessFile f, long table, int n, int active, int type,
                              long start, long length, long base) throws IOException
    {
        byte[] e = new byte[16];
        e[0] = (byte)active;
        e[4] = (byte)type;
        chs(e, 1, start);
        chs(e, 5, start + length - 1);
        for(int i = 0; i < 4; i++)
        {
            e[8 + i] = (byte)((start - base) >> (8 * i));
            e[12 + i] = (byte)(length >> (8 * i));
        }
        f.seek(table * 512 + 446 + 16 * n);
        f.write(e);
        f.seek(table * 512 + 510);
        f.write(new byte[] { 0x55, (byte)0xAA });
    }

    private static void chs(byte[] e, int at, long lba)
    {
        long c = lba / CYL;
        e[at] = (byte)(lba / 63 % 255);
        e[at + 1] = (byte)((lba % 63 + 1) | ((c >> 2) & 0xC0));
        e[at + 2] = (byte)c;
    }

    /** The four entries and the signature of the table at sector table, as the image holds them. */
    static byte[] table(int disk, long table) throws IOException
    {
        byte[] b = new byte[66];
        try(RandomAccessFile f = new RandomAccessFile(paths()[disk], "r"))
        {
            f.seek(table * 512 + 446);
            f.readFully(b);
        }
        return b;
    }

    static long length(int disk, long table, int entry) throws IOException
    {
        byte[] b = table(disk, table);
        long v = 0;
        for(int i = 3; i >= 0; i--)
            v = v << 8 | (b[16 * entry + 12 + i] & 0xFF);
        return v;
    }

    static void onEdt(Runnable r) throws Exception
    {
        EventQueue.invokeAndWait(r);
        // a second pass lets the repaints that r asked for run
        EventQueue.invokeAndWait(() -> { });
    }

    static Frame frame() throws Exception
    {
        Frame[] f = new Frame[1];
        onEdt(() -> {
            try { f[0] = new Frame(JEngine.getInstance()); }
            catch(AccessDeniedError e) { throw new AssertionError(e.getMessage()); }
        });
        return f[0];
    }

    static void close(Frame frame) throws Exception
    {
        frame.eng.removeEngineListener(frame);
        onEdt(frame::dispose);
    }

    static List<String> row(JPartitionEntry row)
    {
        List<String> texts = new ArrayList<>();
        for(int i = 0; i < 10; i++)
            texts.add(row.data[i].getText());
        return texts;
    }

    static List<Integer> starts(DiskMap map)
    {
        List<Integer> starts = new ArrayList<>();
        for(Object pm : map.layout)
            starts.add(((PartitionModel)pm).getStartSector());
        return starts;
    }
}
