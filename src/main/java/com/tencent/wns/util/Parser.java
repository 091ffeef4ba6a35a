/*
 * Parses one downstream packet: checks the magic bytes, reads the fixed header fields and the
 * variable-length ticket, picks a decryptor for that ticket, then decrypts, optionally
 * decompresses and decodes the body into a QmfDownstream. parse() stores what it reads from the
 * header (uin, sequence, encryption type, ticket bytes and flag bits) in instance fields, and
 * callers read them through the getters afterwards. setDatas or the constructor must supply the
 * bytes before parse() is called. The no-argument createCryptor reuses the encryption type and uin
 * from the last parse. The short-command flag is written into the shared WnsCmdMap singleton
 * rather than into this object.
 */
package com.tencent.wns.util;

import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.data.protocol.Stream;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class Parser {

    private byte[] datas;
    /**
     * Only readExtraData sets this, and only for header versions 3 and 4, so for other versions it
     * keeps its earlier value (0 on a new instance).
     */
    int seqNo = 0;

    long mUin = 0;
    boolean mIsTlvPack = false;
    // 默认B2加密
    byte mEnc = Cryptor.ENC.B2;
    boolean mIsSessionIdSupported = false;

    public long getUin() {
        return this.mUin;
    }

    public boolean isTlvPack() {
        return this.mIsTlvPack;
    }

    public int getSeqNo() {
        return this.seqNo;
    }

    public boolean IsSessionIdSupported() {
        return this.mIsSessionIdSupported;
    }

    public boolean isOverload() {
        return mIsOverLoad;
    }

    public boolean isPing() {
        return mIsPing;
    }


    private boolean mIsOverLoad = false;
    private boolean mIsPing = false;

    private static final String TAG = Parser.class.getName();
    private static final int TLV_MASK = 16;
    private static final int SEESION_ID_MASK = 32;
    private static final int PING_MASK = 256;
    private static final int OVERLOAD_MASK = 64;
    private static final int SUPPORT_SHORT_CMD = 512;
    private static final int PUSHACK_MASK = 128;

    private boolean needPushAck;

    public Parser() {
    }

    public Parser(byte[] datas) {
        this.datas = datas;
    }

    /**
     * Ticket bytes from the header's tlv field; the B2 branch of createCryptor compares them with
     * the stored tickets, so parse must read them before it builds the cryptor.
     */
    byte[] b2 = null;
    /*-
     * 头结构
     * wns_head = 4byte
     * head_len = 4byte
     * version = 1byte
     * enc_type = 1byte
     * com_flag = 4byte
     * timeout_len = 4byte
     * id_len = 8byte
     * tlv_length = 2byte
     * tlv = B2/A2/空
     * extra data (取决于version)
     */
    public QmfDownstream parse() throws IOException {
        // Only the ping flag is reset here, so if parse returns early (null data, wrong magic or a
        // ping) the other flags keep their values from the previous packet.
        mIsPing = false;
        if (null == datas)
            return null;
        ByteArrayInputStream reader = new ByteArrayInputStream(datas);
        int headerLength = 0;
        byte[] wns = Convert.readByte(reader, 4);
        headerLength += 4;

        if (!Convert.compare(wns, Stream.WNS)) {
            return null;
        }
        // The head_len field is skipped; headerLength is summed from the fields as they are read,
        // not taken from this value.
        Convert.readByte(reader, 4);
        headerLength += 4;
        int version = reader.read();
        headerLength += 1;
        byte enc = (byte) reader.read();
        mEnc = enc;
        headerLength += 1;
        int flag = Convert.bytesToInt(Convert.readByte(reader, 4));
        headerLength += 4;
        // A ping returns before the TLV, session, overload, short-command and push-ack bits are
        // read, so those fields are not updated for a ping.
        if ((flag & PING_MASK) == PING_MASK) {
            WnsLog.i(TAG, "this is ping request");
            mIsPing = true;
            return null;
        }
        if ((flag & TLV_MASK) == TLV_MASK) {
            mIsTlvPack = true;
        }
        else {
            mIsTlvPack = false;
        }

        // 记录是否支持SessionID
        if ((flag & SEESION_ID_MASK) == SEESION_ID_MASK) {
            mIsSessionIdSupported = true;
        }
        else {
            mIsSessionIdSupported = false;
        }

        // 记录是否支持OverLoad
        if ((flag & OVERLOAD_MASK) == OVERLOAD_MASK) {
            mIsOverLoad = true;
        }
        else {
            mIsOverLoad = false;
        }

        // This sets process-wide state, so the last packet parsed decides whether short commands
        // are enabled.
        if(Utils.Bit.has(flag, SUPPORT_SHORT_CMD))
            WnsCmdMap.instance().setEnableShortCommand(true);
        else
            WnsCmdMap.instance().setEnableShortCommand(false);

        // 记录是否需要PUSHACK
        if(Utils.Bit.has(flag, PUSHACK_MASK))
            needPushAck = true;
        else
            needPushAck = false;

        // Skips the timeout_len field.
        Convert.readByte(reader, 4);
        headerLength += 4;

        byte[] uin = new byte[8];
        Convert.readBytes(reader, uin, 0, 8);
        long luin = Convert.bytesToLong(uin);
        headerLength += 8;
        mUin = luin;

        byte[] b2len = new byte[2];
        Convert.readBytes(reader, b2len, 0, 2);
        // Read as unsigned, so the ticket can be 0 to 65535 bytes; with 0 the array is empty.
        int ib2len = Convert.bytesToUshort(b2len);
        headerLength += 2;
        // Fixed header is 4+4+1+1+4+4+8+2 = 28 bytes plus the ticket, so a 16-byte ticket gives 44
        // before readExtraData adds 4 (version 2) or 8 (versions 3 and 4).
        b2 = new byte[ib2len];
        Convert.readBytes(reader, b2, 0, ib2len);
        headerLength += ib2len;

        Cryptor cryptor = createCryptor(enc, luin);
        if (null == cryptor) {
            WnsLog.e(TAG, "createCryptor fail");
            return null;
        }

        // The returned offset marks where the encrypted body starts; with version 3 and a 16-byte
        // ticket it is 52.
        headerLength = readExtraData(reader, headerLength, version);
        QmfDownstream downStream = extraDownStream(datas, headerLength, cryptor, luin, flag);

        if (null == downStream) {
            WnsLog.e(TAG, new StringBuilder().append("[C:").append(seqNo).append("]downstream is null").append(", headerLen =").append(headerLength).append(", flag = ").append(flag).append("enc = ").append(enc).append(" , datas=").append(Convert.bytesToHexStr(datas)).toString());

            return null;
        }

        // The sequence read from the header replaces the body's sequence only for versions above 2
        // and only when the body's value is below 1.
        if (version > 2 && downStream.Seq != seqNo && downStream.Seq < 1) {
            /*
             * wns内部创造出来的seq
             */
            downStream.Seq = seqNo;
        }
        return downStream;
    }

    /**
     * Consumes the version-dependent tail of the header and returns the updated length. Version 2
     * skips one 4-byte field. Versions 3 and 4 skip 4 bytes and then read the 4-byte sequence. Any
     * other version reads nothing.
     */
    private int readExtraData(ByteArrayInputStream reader, int headerLength, int version) throws IOException {
        switch (version) {
            case 2:
                Convert.readByte(reader, 4);
                headerLength += 4;
                break;
            case 3:
            case 4:
                Convert.readByte(reader, 4);
                headerLength += 4;
                byte[] seqNoArray = Convert.readByte(reader, 4);
                seqNo = Convert.bytesToInt(seqNoArray);

                headerLength += 4;
                break;
            default:
                break;
        }
        return headerLength;
    }

    private QmfDownstream extraDownStream(byte[] datas, int headerLength, Cryptor cryptor, long uin, int enableFlag) {
        if (null == cryptor || null == datas) {
            return null;
        }
        // Everything after the header is treated as the encrypted body.
        byte[] bussiBuffer = new byte[datas.length - headerLength];
        System.arraycopy(datas, headerLength, bussiBuffer, 0, datas.length - headerLength);
        byte[] outbuf = cryptor.decrypt(bussiBuffer);
        if (null == outbuf) {
            WnsLog.e(TAG, new StringBuilder().append("decrypt failed , data.len = ").append(datas == null ? 0 : datas.length).toString());
            return null;
        }

        // 解压缩: 2 = 已压缩, 8 = ZIP, 4 = SNAPPY
        if (Utils.Bit.has(enableFlag, 2)) {
            byte[] decompressBuf = null;
            if (Utils.Bit.has(enableFlag, 8)) {
                decompressBuf = (CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP)).decompress(outbuf);
            }
            else if (Utils.Bit.has(enableFlag, 4)) {
                decompressBuf = (CompressionFactory.createCompression(CompressionFactory.METHOD.SNAPPY)).decompress(outbuf);
            }
            else {
                decompressBuf = (CompressionFactory.createCompression(CompressionFactory.METHOD.NONE)).decompress(outbuf);
            }

            return WupTool.decodeWup(QmfDownstream.class, decompressBuf);
        }
        else {
            return WupTool.decodeWup(QmfDownstream.class, outbuf);
        }
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    /**
     * For B2, the ticket whose bytes equal the header's b2 is chosen: the current local ticket
     * first, then the previous one. If neither matches, the current ticket is used anyway. A
     * missing ticket or a missing GT key gives null, which makes parse give up. EMPTY and unknown
     * types need no key, while ST uses the stored A2 ST key.
     */
    public Cryptor createCryptor(byte encType, long uin) {

        // 1 = B2加密
        if (encType == Cryptor.ENC.B2) {
            if (b2 == null) {
                WnsLog.e(TAG, "create Cryptor fail B2 is NULL");
                return null;
            }
            else {
                // B2票据改变，用来解密上行包的Resp包
                B2Ticket ticket = TicketDB.getLocalB2Ticket(uin);
                B2Ticket oldTicket = TicketDB.get_Last_LocalB2Ticket(uin);
                if (null != ticket && Arrays.equals(b2, ticket.getB2())) {
                    return ticket.getB2Gt() != null ? new WNSCryptor(encType, ticket.getB2Gt()) : null;
                }
                else if (oldTicket != null && Arrays.equals(b2, oldTicket.getB2())) {
                    WnsLog.e(TAG, "B2 change, use old B2 ticket!");
                    return oldTicket.getB2Gt() != null ? new WNSCryptor(encType, oldTicket.getB2Gt()) : null;
                }
                else {
                    WnsLog.e(TAG, "B2 not match use new B2 ticket!");
                    return ticket != null && ticket.getB2Gt() != null ? new WNSCryptor(encType, ticket.getB2Gt()) : null;
                }
            }
        }
        else if (encType == Cryptor.ENC.EMPTY) {
            return new EmptyCryptor();
        }
        // 3 = A2加密
        else if (encType == Cryptor.ENC.ST) {
            A2Ticket cur = TicketDB.getLocalA2Ticket(uin);
            return cur != null && cur.getStKey() != null ? new WNSCryptor(encType, cur.getStKey()) : null;
        }
        else // 未设置加密方式，默认不加密
        {
            return new NoneCryptor();
        }
    }

    public Cryptor createCryptor() {
        return createCryptor(mEnc, mUin);
    }

    /**
     * 获取判断是否需要回ack包
     */
    public boolean isNeedPushAck(){
        return needPushAck;
    }

    /**
     * Lets the caller change the push-ack flag; the next parse overwrites it from the header bits.
     */
    public void setNeedPushAck(boolean needPushAck) {
        this.needPushAck = needPushAck;
    }
}
