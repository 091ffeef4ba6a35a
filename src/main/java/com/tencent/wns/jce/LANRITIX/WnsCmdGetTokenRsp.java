/*
 * A Jce response holding a list of TokenInfo at tag 0. Its static prototype list is built once
 * when the class loads and holds one default TokenInfo, which tells the reader the element type.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WnsCmdGetTokenRsp extends JceStruct {

    public ArrayList<TokenInfo> tokens = null;

    public WnsCmdGetTokenRsp() {

    }

    public WnsCmdGetTokenRsp(ArrayList<TokenInfo> tokens) {
        this.tokens = tokens;
    }

    public void writeTo(JceOutputStream _os) {
        // A null list is skipped, which leaves tag 0 absent from the output.
        if (null != tokens) {
            _os.write(this.tokens, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.tokens = (ArrayList<TokenInfo>) (_is.read(cache_tokens, 0, false));
    }

    static ArrayList<TokenInfo> cache_tokens;

    static {
        cache_tokens = new ArrayList<>();
        // the sample element tells the reader which element type to decode
        TokenInfo sampleToken = new TokenInfo();
        cache_tokens.add(sampleToken);
    }

}
