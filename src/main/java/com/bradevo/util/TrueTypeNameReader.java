/*
 * Reads the naming table of an sfnt-format font file to recover its family name. load clears
 * earlier results and reads the table directory to find the name and cmap tables. Each run of name
 * records that share platform, encoding and language becomes one PlatformEntry, with each decoded
 * string keyed by name ID. It also reads the cmap subtable headers. getFontName then picks one
 * entry by platform and locale and returns its family string, so load must run first.
 */
package com.bradevo.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Microsoft "TrueType Font" Reader. 
 *
 */
public final class TrueTypeNameReader {
    
    /**
     * One table-directory record. Its offset counts from the start of the file.
     */
    private static final class TableRecord {
        String tag;
        int checksum;
        int offset;
        int length;
    }
    
    private static final class NameTableHeader {
        int format;
        int recordCount;
        int stringOffset;
    }
    
    /**
     * Name strings of one platform, encoding and language triple, keyed by name ID. A repeated ID
     * overwrites the earlier string.
     */
    private static final class PlatformEntry {
        int platformId;
        int encodingId;
        int languageId;
        SparseArray<NameString> nameById = new SparseArray<NameString>();
    }
    
    private static final class NameString {
        int nameId;
        String value;
    }
    
    private static final class CmapEntry {
        int platformId;
        int encodingId;
        int offset;
    }
    
    /**
     * Name IDs used as keys into nameById. Only NAME_FAMILY is read here.
     */
    public static int NAME_COPYRIGHT = 0;
    public static int NAME_FAMILY = 1;
    public static int NAME_SUBFAMILY = 2;
    public static int NAME_UNIQUE_ID = 3;
    public static int NAME_FULL = 4;
    public static int NAME_VERSION = 5;
    public static int NAME_POSTSCRIPT = 6;
    public static int NAME_TRADEMARK = 7;
    public static int NAME_MANUFACTURER = 8;
    public static int NAME_DESIGNER = 9;
    public static int NAME_DESCRIPTION = 10;
    public static int NAME_VENDOR_URL = 11;
    public static int NAME_DESIGNER_URL = 12;
    public static int NAME_LICENSE = 13;
    public static int NAME_LICENSE_URL = 14;
    
    
    private ArrayList<PlatformEntry> records = new ArrayList<PlatformEntry>();
    
    /**
     * Uses the first platform-3 entry whose language pairs with the default locale, else the first
     * entry in file order. Returns that entry's family string, or null when there are no entries
     * or that entry has no non-empty family string. Other entries are not tried.
     */
    public final String getFontName() {
        PlatformEntry matchedEntry = null;
        
        for (PlatformEntry entry : records) {
            if (entry.platformId == 3 && matchedEntry == null) {
                
                // Prefer the Windows-platform entry that matches the current locale
                if ((entry.languageId == 0x0409 && Locale.getDefault().equals(Locale.US))
                        || (entry.languageId == 0x0804 && Locale.getDefault().equals(Locale.CHINA))) {
                    matchedEntry = entry;
                    break;
                }
            }
        }
        
        if (matchedEntry == null && records.size() > 0) {
            matchedEntry = records.get(0);
        }
        
        NameString string;
        if (matchedEntry != null) {
            string = matchedEntry.nameById.get(NAME_FAMILY);
            if (string != null && !TextUtils.isEmpty(string.value)) {
                return string.value;
            }
        }
        
        return null;
    }
    
    public final void load(String fontFile) throws IOException {
        // Clearing first means a rejected version leaves no entries, while an IOException during
        // parsing leaves the entries read up to that point.
        records.clear();
        
        RandomAccessFile ttf = null;
        try {
            ttf = new RandomAccessFile(fontFile, "r");
            parseFontFile(ttf);
        } finally {
            try {
                ttf.close();
            } catch (Exception e) {
                
            }
        }
    }
    
    /**
     * The sfnt version 1.0 is read as two shorts. Any other header, such as a different four-byte
     * version tag, returns with no entries.
     */
    private void parseFontFile(RandomAccessFile ttf) throws IOException {
        int majorVersion = ttf.readShort();
        int minorVersion = ttf.readShort();
        int numTables = ttf.readShort();
        
        if (majorVersion != 1 || minorVersion != 0) {
            return;
        }
        
        // Offset 12 skips the three search-helper shorts after numTables. Each directory record
        // then takes 16 bytes.
        ttf.seek(12);

        TableRecord nameTable = null;
        TableRecord cmapTable = null;
        {
            byte[] tagBytes = new byte[4];
            for (int i = 0; i < numTables; i++) {
                ttf.read(tagBytes);
                TableRecord table = new TableRecord();
                table.tag = new String(tagBytes);
                table.checksum = ttf.readInt();
                table.offset = ttf.readInt();
                table.length = ttf.readInt();
                
                if ("name".equalsIgnoreCase(table.tag)) {
                    nameTable = table;
                } else if ("cmap".equalsIgnoreCase(table.tag)) {
                    cmapTable = table;
                }
                
                // The scan stops as soon as both name and cmap are found, so later directory
                // records are not read.
                if (nameTable != null && cmapTable != null) {
                    break;
                }
                
                if (table.tag == null || table.tag.length() == 0) {
                    break;
                }
            }
        }
        
        if (nameTable != null) {
            ttf.seek(nameTable.offset);
            
            NameTableHeader nameTableHeader = new NameTableHeader();
            nameTableHeader.format = ttf.readShort();
            nameTableHeader.recordCount = ttf.readShort();
            // stringOffset is read unsigned and counts from the start of the name table. The
            // record count is signed, so a count above 32767 reads as negative and no record is
            // parsed.
            nameTableHeader.stringOffset = ttf.readUnsignedShort();
            
            PlatformEntry lastRecord = null;
            for (int i = 0; i < nameTableHeader.recordCount; i++) {
                int platformId = ttf.readShort();
                int encodingId = ttf.readShort();
                int languageId = ttf.readShort();
                
                // Only consecutive records with an equal triple share an entry, and a triple that
                // comes back after a different one starts a new entry.
                if (lastRecord == null || lastRecord.platformId != platformId
                        || lastRecord.encodingId != encodingId || lastRecord.languageId != languageId) {
                    lastRecord = new PlatformEntry();
                    lastRecord.platformId = platformId;
                    lastRecord.encodingId = encodingId;
                    lastRecord.languageId = languageId;
                    records.add(lastRecord);
                }
                
                NameString string = new NameString();
                string.nameId = ttf.readShort();
                lastRecord.nameById.put(string.nameId, string);
                
                int length = ttf.readUnsignedShort();
                int offset = ttf.readUnsignedShort();
                // Each name record takes 12 bytes. The position after it is saved so that, after
                // reading the string elsewhere, the loop resumes at the next record.
                long pos = ttf.getFilePointer();
                
                byte[] strBytes = new byte[length];
                // Example: a name table at 1000 with stringOffset 66 and a record offset of 20
                // reads its string at 1086.
                ttf.seek(nameTable.offset + offset + nameTableHeader.stringOffset); // Microsoft "offset to string" is base offset
                ttf.read(strBytes);
                
                // Unicode platform 0 and platform 3 encoding 1 are UTF-16 big-endian, which Java's
                // "UTF-16" decoder assumes when there is no byte-order mark. Every other platform
                // and encoding not listed decodes one byte per character.
                String encName = "ISO-8859-1";
                if (lastRecord.platformId == 0 || (lastRecord.platformId == 3 && lastRecord.encodingId == 1)) {
                    encName = "UTF-16";
                } else if (lastRecord.platformId == 2) {
                    if (lastRecord.encodingId == 0) {
                        encName = "US-ASCII";
                    } else if (lastRecord.encodingId == 1) {
                        encName = "UTF-16BE";
                    } else if (lastRecord.encodingId == 2) {
                        encName = "ISO-8859-1";
                    }
                }
                string.value = new String(strBytes, encName);
                ttf.seek(pos);
            }
        }
        
        if (cmapTable != null) {
            ttf.seek(cmapTable.offset);
            
            // Only the subtable count and each subtable's platform, encoding and offset are read.
            int version = ttf.readShort();
            int subTables = ttf.readShort();
            CmapEntry[] subTableEntries = new CmapEntry[subTables];
            for (int i = 0; i < subTables; i++) {
                CmapEntry sub = new CmapEntry();
                sub.platformId = ttf.readShort();
                sub.encodingId = ttf.readShort();
                sub.offset = ttf.readInt();
                subTableEntries[i] = sub;
                
            }
        }
    }
}
