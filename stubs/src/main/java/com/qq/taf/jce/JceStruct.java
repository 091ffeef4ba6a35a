// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library: a small tagged binary
// encoding of this project's own design (see JceOutputStream), written from its callers.
package com.qq.taf.jce;

import java.io.Serializable;

/**
 * Base of every protocol struct: it writes its fields by tag and reads them back.
 */
public abstract class JceStruct implements Serializable
{
    public abstract void writeTo(JceOutputStream _os);

    public abstract void readFrom(JceInputStream _is);

    /** Appends a readable form, one field per line; structs that show themselves override it. */
    public void display(StringBuilder _os, int _level)
    {
    }

    /** Appends the fields on one line, separated by '|'. */
    public void displaySimple(StringBuilder _os, int _level)
    {
    }
}
