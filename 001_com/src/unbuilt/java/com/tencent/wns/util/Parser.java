/*
 * Decodes one downstream WNS packet from a byte array. It checks the 4-byte magic, then reads the
 * version, encryption type, flag bits, uin and a length-prefixed B2 block. It picks a Cryptor from
 * the encryption type and locally stored tickets, then decrypts, optionally decompresses and
 * JCE-decodes the body into a QmfDownstream. parse records header facts in fields (uin, flags,
 * sequence number, encryption type, B2) that the getters and the no-argument createCryptor read
 * afterwards, so those are meaningful only after parse has run. Each parsed packet also switches
 * WnsCmdMap's short-command setting.
 */
package com.tencent.wns.util;

import CYTARO.QmfDownstream;

import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.data.protocol.Stream;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class Parser {
    private static final String TAG = "Parser";
    /**
     * Bits tested against the 4-byte header flag word; bits 2, 4 and 8 of the same word are tested
     * in extraDownStream to choose decompression.
     */
    private static final int TLV_MASK        = 0x0010;
    private static final int SEESION_ID_MASK  = 0x0020;

    private static final int OVERLOAD_MASK   = 0x0040;
    private static final int PUSHACK_MASK    = 0x0080;
    private static final int PING_MASK	   = 0x0100;
    private static final int SUPPORT_SHORT_CMD = 0x0200;

    private static final int PUSHCMD_MASK    = 0x0400;

    /**
     * Sequence number from version 3 and 4 headers; it keeps its last value for other versions.
     */
    int seqNo = 0;
    long mUin = 0;
    boolean mIsTlvPack = false;
    /**
     * Encryption type of the last parsed header; it starts at 1, so calling createCryptor() before
     * parse takes the B2 branch with b2 still null and gets null.
     */
    byte mEnc = 1;
    boolean mIsSessionIdSupported = false;
    private boolean mIsOverLoad = false;
    private boolean mIsPing = false;


    private boolean needPushAck;
    private boolean isPushCmd;

    private byte[] datas;

    /**
     * B2 bytes from the last header, compared against stored tickets to pick the decryption key.
     */
    byte [] b2 = null;

    public Parser() {
    }

    public long getUin(){
        return mUin;
    }

    public boolean isTlvPack(){
        return mIsTlvPack;
    }

    public int getSeqNo(){
        return seqNo;
    }

    public boolean IsSessionIdSupported()
    {
        return mIsSessionIdSupported;
    }

    public boolean isOverload(){
        return mIsOverLoad;
    }

    public boolean isPing(){
        return mIsPing;
    }

    /**
     * datas can also be replaced later with setDatas before calling parse again.
     */
    public Parser(byte[] datas) {
        this.datas = datas;
    }

    public QmfDownstream parse() throws IOException {
        // Reset first so that a packet which is not a ping, or one rejected early, is not reported
        // as a ping.
        mIsPing = false;
        if(null == datas)
            return null;

       //包头
        ByteArrayInputStream reader = new ByteArrayInputStream(datas);
        // Running byte count of the header; once complete it is the offset where the encrypted
        // body starts. The fixed fields total 28 bytes plus the B2 length, and the version adds 4
        // or 8: a 16-byte B2 under version 3 gives 28 + 16 + 8 = 52.
        int headerLength = 0;
        //WNS
        byte wns[] = Convert.readByte(reader , 4);
        headerLength+=4;

        // Not a WNS packet: null is returned before any header field is stored.
        if(!Convert.compare(wns, Stream.WNS))
            return null;

        //long 全包长度
        Convert.readByte(reader , 4);
        // The total length field is read only to advance the stream; the body length comes from
        // the array size instead.
        headerLength+=4;
        //版本号
        int version = reader.read();
        headerLength+=1;

        //加密方式
        byte enc = (byte) reader.read();
        mEnc = enc;
        headerLength+=1;

        //标志位
        byte flagArray[] = Convert.readByte(reader , 4);
        headerLength+=4;
        int flag = Convert.bytesToInt(flagArray);

        // Ping packets carry no body, so parsing stops here, and isPing tells the caller why null
        // came back.
        mIsPing = Utils.Bit.has(flag, PING_MASK);
        if (mIsPing)
        {
            WnsLog.i(TAG,"this is ping request");
            return null;
        }
        
        mIsTlvPack = Utils.Bit.has(flag, TLV_MASK);
        mIsSessionIdSupported = Utils.Bit.has(flag, SEESION_ID_MASK);
        mIsOverLoad = Utils.Bit.has(flag, OVERLOAD_MASK);
        // Shared side effect: each parsed packet turns short-command support on or off in the
        // global command map.
        WnsCmdMap.instance().setEnableShortCommand(Utils.Bit.has(flag, SUPPORT_SHORT_CMD));
        needPushAck = Utils.Bit.has(flag, PUSHACK_MASK);
        isPushCmd = Utils.Bit.has(flag, PUSHCMD_MASK);

        //保留字段
        Convert.readByte(reader , 4);
        headerLength+=4;

        //uin
        byte uin[] = new byte[8];
        Convert.readBytes(reader , uin , 0 , 8);
        long luin = Convert.bytesToLong(uin);
        headerLength += 8;
        
        mUin = luin;
        
        //b2 data
        byte [] b2len = new byte[2];
        Convert.readBytes(reader , b2len , 0 , 2);
        // Unsigned 16-bit length, so the B2 block can be 0 to 65535 bytes.
        int ib2len = Convert.bytesToUshort(b2len);
        headerLength += 2;

        b2 = new byte[ib2len];
        Convert.readBytes(reader , b2 , 0 , ib2len);
        headerLength += ib2len;

        // The cryptor is chosen only after b2 is read, because type 1 matches on it.
        Cryptor cryptor = createCryptor(enc , luin);
        if(null ==cryptor)
        {
            WnsLog.e(TAG , "createCryptor fail");
            return null;
        }

        // Version-specific fields sit after B2; unknown versions add nothing to the offset.
        headerLength = readExtraData(reader, headerLength, version);

        QmfDownstream downStream = extraDownStream(datas,headerLength ,cryptor ,luin , flag);

        if(null==downStream)
            return null;


        // For version 3 and later, a body Seq below 1 that differs from the header's is replaced:
        // body Seq 0 with header sequence 7 becomes 7.
        if(version > 2)
        {
            if(downStream.Seq != seqNo && downStream.Seq<1){
                downStream.Seq = seqNo;
            }
        }



        return downStream;
    }

    private int readExtraData(ByteArrayInputStream reader, int headerLength,
                          int version) throws IOException {
        switch (version)
        {
        case 2:
        {
            // Version 2 has one 4-byte field, which is skipped.
            Convert.readByte(reader , 4);
            headerLength += 4;
        }
        break;
        case 3:
        case 4:
        {
            // Versions 3 and 4 skip 4 bytes and then read the 4-byte sequence number.
            Convert.readByte(reader , 4);
            headerLength += 4;

            byte seqNoArray[] = Convert.readByte(reader , 4);
            seqNo = Convert.bytesToInt(seqNoArray);
            headerLength += 4;
        }
        break;
        default:
        break;
        }

        return headerLength;
    }

    private QmfDownstream extraDownStream(byte[] buffer , int headerLength  , Cryptor cryptor , long uin , int flag)
    {
        if(null ==cryptor)
            return null;

        // Everything from headerLength to the end of the array is the encrypted body.
        byte []bussiBuffer = new byte[buffer.length - headerLength];
        System.arraycopy(datas, headerLength , bussiBuffer, 0, buffer.length - headerLength);
        // A null result from decrypt makes the whole parse return null.
        byte [] outbuf = cryptor.decrypt(bussiBuffer);

        if(null!=outbuf){
            // compressed payload
            if(Utils.Bit.has(flag , 2))
            {
                // When flag bit 2 marks the body as compressed, bit 8 selects ZIP ahead of bit 4
                // for Snappy; with neither set, the NONE method is used.
                byte [] decompressBuf = null;
                if(Utils.Bit.has(flag, 8))
                {
                    decompressBuf = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(outbuf);
                }
                else if(Utils.Bit.has(flag, 4))
                {
                    decompressBuf = CompressionFactory.createCompression(CompressionFactory.METHOD.SNAPPY).decompress(outbuf);
                }
                else
                {
                    decompressBuf = CompressionFactory.createCompression(CompressionFactory.METHOD.NONE).decompress(outbuf);
                }
            
             // A failed decode inside WupTool yields null rather than an exception.
             return  WupTool.decodeWup(QmfDownstream.class , decompressBuf);
            }
            else
            {
             return  WupTool.decodeWup(QmfDownstream.class , outbuf);
            }
        }
        return null;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }




    /**
     * Type 1 uses a B2 ticket's key, type 2 an EmptyCryptor, type 3 the A2 ticket's session key,
     * and any other type a NoneCryptor; null means no usable key was found.
     */
    public Cryptor createCryptor(byte encType ,long uin)
    {
        //Ecc加密
        if(encType == 1)
        {
            if(b2==null)
            {
                WnsLog.e(TAG, "create Cryptor fail B2 is NULL");
                return null;
            }


            B2Ticket ticket = TicketDB.getLocalB2Ticket(uin);
            B2Ticket oldTicket = TicketDB.get_Last_LocalB2Ticket(uin);
            // The packet's B2 is checked against the current ticket first and then the previous
            // one, so packets encrypted just before a ticket change still decrypt; if neither
            // matches, the current ticket's key is tried anyway.
            if (ticket != null && Arrays.equals(b2, ticket.getB2()))
            {
                if(ticket.getB2Gt()!=null)
                {
                    return new WNSCryptor(encType , ticket.getB2Gt());
                }
            }else if(oldTicket != null && Arrays.equals(b2, oldTicket.getB2()))
            {
                WnsLog.e(TAG, "B2 change, use old B2 ticket!");
                if(oldTicket.getB2Gt()!=null)
                {
                    return new WNSCryptor(encType , oldTicket.getB2Gt());
                }
            }else
            {
                 WnsLog.e(TAG, "B2 not match use new B2 ticket!");
                 if (ticket != null && ticket.getB2Gt()!=null)
                 {
                     return new WNSCryptor(encType , ticket.getB2Gt());
                 }
            }

        }
        else if (encType == 2)
        {

            return new EmptyCryptor();
        }
        else if (encType == 3)
        {
            A2Ticket  ticket = TicketDB.getLocalA2Ticket(uin);
            if (ticket != null && ticket.getStKey()!=null)
            {
                return new WNSCryptor(encType , ticket.getStKey());
            }
        }
        else
        {
            return new NoneCryptor();
        }

        return null;
    }

    /**
     * Reuses the encryption type, uin and B2 stored by the last parse.
     */
    public Cryptor createCryptor()
    {
        return createCryptor(mEnc , mUin);
    }



    /**
     * The push-ack and push-command flags come from the header, but callers can override them
     * through the setters.
     */
    public boolean isNeedPushAck() {
        return needPushAck;
    }

    public void setNeedPushAck(boolean needPushAck) {
        this.needPushAck = needPushAck;
    }

    public boolean isPushCmd() {
        return isPushCmd;
    }

    public void setPushCmd(boolean pushCmd) {
        isPushCmd = pushCmd;
    }

}
