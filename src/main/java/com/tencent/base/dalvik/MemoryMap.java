package com.tencent.base.dalvik;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One mapping of this process's memory, as /proc/self/maps lists it.
 */
public class MemoryMap
{
    private final long startAddr;

    private final long endAddr;

    private final String name;

    MemoryMap(long startAddr, long endAddr, String name)
    {
        this.startAddr = startAddr;
        this.endAddr = endAddr;
        this.name = name;
    }

    public long getStartAddr()
    {
        return startAddr;
    }

    public long getEndAddr()
    {
        return endAddr;
    }

    /**
     * The mappings of this process; empty when /proc/self/maps cannot be read.
     */
    public static List<MemoryMap> getSelfMap()
    {
        List<MemoryMap> maps = new ArrayList<MemoryMap>();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                MemoryMap map = parse(line);
                if (map != null)
                {
                    maps.add(map);
                }
            }
        }
        catch (IOException e)
        {
            maps.clear();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // already read
                }
            }
        }
        return maps;
    }

    /**
     * A line reads "start-end perms offset dev inode [name]", addresses in hex.
     */
    static MemoryMap parse(String line)
    {
        String[] fields = line.trim().split("\\s+", 6);
        if (fields.length < 5)
        {
            return null;
        }
        int dash = fields[0].indexOf('-');
        if (dash < 0)
        {
            return null;
        }
        try
        {
            long start = Long.parseUnsignedLong(fields[0].substring(0, dash), 16);
            long end = Long.parseUnsignedLong(fields[0].substring(dash + 1), 16);
            return new MemoryMap(start, end, fields.length > 5 ? fields[5].trim() : "");
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static void sortByStartAddr(List<MemoryMap> maps)
    {
        Collections.sort(maps, new Comparator<MemoryMap>()
        {
            @Override
            public int compare(MemoryMap a, MemoryMap b)
            {
                return Long.compareUnsigned(a.startAddr, b.startAddr);
            }
        });
    }

    /**
     * The first mapping whose name contains the given name (a Dalvik region's name carries a
     * prefix such as "/dev/ashmem/"), or null.
     */
    public static MemoryMap findFirst(List<MemoryMap> maps, String name)
    {
        for (MemoryMap map : maps)
        {
            if (map.name.contains(name))
            {
                return map;
            }
        }
        return null;
    }
}
