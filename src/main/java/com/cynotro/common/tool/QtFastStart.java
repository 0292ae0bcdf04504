/*
 * fastStart scans the top-level atoms once to find the first mdat and the moov. It reads the whole
 * moov into memory, and patchOffsets rewrites each chunk offset in it. The output is the bytes
 * before the mdat, then the patched moov, then everything from the mdat up to where the moov
 * began. read and copy loop until all their bytes have moved.
 */
package com.cynotro.common.tool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * "Fast start" for MP4/QuickTime files: writes a copy whose moov atom (the index) comes before the
 * mdat atom (the media data), so playback over HTTP can begin before the whole file is loaded.
 * The chunk offsets in the moov (stco/co64) are moved by the moov's size.
 */
public class QtFastStart {

    /**
     * Each atom starts with a 32-bit big-endian size and a four-character type; ByteBuffer's
     * default big-endian order matches this.
     */
    private static final int ATOM_HEADER = 8;

    /**
     * Writes the fast-start copy of src to dst. Returns false (and writes nothing) when src
     * already has its moov before the mdat or its last top-level atom is not the moov.
     * Throws IOException for an unreadable or malformed file.
     */
    public static boolean fastStart(String srcPath, String dstPath) throws IOException {
        FileInputStream in = new FileInputStream(srcPath);
        try {
            FileChannel src = in.getChannel();
            long fileSize = src.size();

            long mdatStart = -1;
            long moovStart = -1;
            long moovSize = 0;
            long pos = 0;
            long lastStart = -1;
            String lastType = null;
            while (pos + ATOM_HEADER <= fileSize) {
                ByteBuffer header = read(src, pos, ATOM_HEADER);
                // Masked to read the size as unsigned. A size of 1 means a 64-bit size follows the
                // header, and 0 means the atom runs to the end of the file.
                long size = header.getInt() & 0xFFFFFFFFL;
                String type = type(header.getInt());
                if (size == 1) {
                    size = read(src, pos + ATOM_HEADER, 8).getLong();
                } else if (size == 0) {
                    size = fileSize - pos;
                }
                // Rejects a size below the header length, which could stop pos from advancing, and
                // any atom running past the end of the file.
                if (size < ATOM_HEADER || pos + size > fileSize) {
                    throw new IOException("bad atom " + type + " at " + pos);
                }
                // Only the first mdat counts; everything from it up to the moov moves behind the
                // moov.
                if ("mdat".equals(type) && mdatStart < 0) {
                    mdatStart = pos;
                }
                if ("moov".equals(type)) {
                    if (mdatStart < 0) {
                        return false; // already fast start
                    }
                    moovStart = pos;
                    moovSize = size;
                }
                lastStart = pos;
                lastType = type;
                pos += size;
            }
            // The moov must be the last top-level atom, so the output is exactly the input with
            // that atom moved. For example, ftyp, mdat, moov qualifies, while ftyp, mdat, moov,
            // free returns false.
            if (moovStart < 0 || mdatStart < 0 || !"moov".equals(lastType) || lastStart != moovStart) {
                return false;
            }
            if (moovSize > Integer.MAX_VALUE) {
                throw new IOException("moov too large");
            }

            ByteBuffer moov = read(src, moovStart, (int) moovSize);
            // Every media byte now sits moovSize later, so each offset grows by that much; with a
            // 2000-byte moov, an offset of 40 becomes 2040.
            patchOffsets(moov, 0, (int) moovSize, moovSize);
            moov.rewind();

            FileOutputStream out = new FileOutputStream(dstPath);
            try {
                FileChannel dst = out.getChannel();
                copy(src, 0, mdatStart, dst);
                // FileChannel.write may write fewer bytes than remain, so it loops.
                while (moov.hasRemaining()) {
                    dst.write(moov);
                }
                copy(src, mdatStart, moovStart - mdatStart, dst);
            } finally {
                out.close();
            }
            return true;
        } finally {
            in.close();
        }
    }

    /** Walks the atoms in [start, end) of the moov, descending into containers. */
    private static void patchOffsets(ByteBuffer moov, int start, int end, long shift) throws IOException {
        int pos = start;
        while (pos + ATOM_HEADER <= end) {
            long size = moov.getInt(pos) & 0xFFFFFFFFL;
            String type = type(moov.getInt(pos + 4));
            // Grows to 16 when a 64-bit size follows, so the body starts after it.
            int headerSize = ATOM_HEADER;
            if (size == 1) {
                size = moov.getLong(pos + ATOM_HEADER);
                headerSize += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerSize || pos + size > end) {
                throw new IOException("bad atom " + type + " in moov");
            }
            int body = pos + headerSize;
            // These five containers form the path from moov down to the stco and co64 tables; any
            // other atom is skipped whole.
            if ("moov".equals(type) || "trak".equals(type) || "mdia".equals(type)
                    || "minf".equals(type) || "stbl".equals(type)) {
                patchOffsets(moov, body, (int) (pos + size), shift);
            } else if ("stco".equals(type)) {
                // version/flags (4), entry count (4), then 32-bit offsets
                int count = moov.getInt(body + 4);
                for (int i = 0; i < count; i++) {
                    int at = body + 8 + i * 4;
                    long offset = (moov.getInt(at) & 0xFFFFFFFFL) + shift;
                    // A 32-bit offset cannot pass 0xFFFFFFFF; co64 entries are 64-bit and are
                    // simply shifted.
                    if (offset > 0xFFFFFFFFL) {
                        throw new IOException("stco offset overflow");
                    }
                    moov.putInt(at, (int) offset);
                }
            } else if ("co64".equals(type)) {
                int count = moov.getInt(body + 4);
                for (int i = 0; i < count; i++) {
                    int at = body + 8 + i * 8;
                    moov.putLong(at, moov.getLong(at) + shift);
                }
            }
            pos += size;
        }
    }

    private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            // Reads at an absolute position, leaving the channel's position unchanged; -1 means
            // the file ended before length bytes were read.
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }

    private static void copy(FileChannel src, long position, long count, FileChannel dst) throws IOException {
        long done = 0;
        while (done < count) {
            long n = src.transferTo(position + done, count - done, dst);
            // transferTo may move fewer bytes than asked; a count of zero or less is reported as
            // an error rather than retried.
            if (n <= 0) {
                throw new IOException("copy stopped at " + (position + done));
            }
            done += n;
        }
    }

    /**
     * Unpacks the four bytes, high byte first, into characters such as "moov".
     */
    private static String type(int value) {
        return new String(new char[]{(char) ((value >> 24) & 0xFF), (char) ((value >> 16) & 0xFF),
                (char) ((value >> 8) & 0xFF), (char) (value & 0xFF)});
    }
}
