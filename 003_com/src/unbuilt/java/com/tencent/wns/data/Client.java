/*
 * Holds an app's client settings (app id, version, channel, key, business type, login type, a
 * quick-verification flag and a DNS choice) and carries them either as a Parcel or as a
 * ';'-separated string. toString and fromString form the text round trip, while writeToParcel and
 * readFromParcel (reached through CREATOR) form the binary one. Each pair must keep its fields in
 * the same order. Equality and hashing depend on appId alone. Setting whichDns also writes it to
 * shared preferences, and this happens during both kinds of deserialization as well.
 */
package com.tencent.wns.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public final  class Client implements Parcelable,Serializable
{
    private int appId=0;
    private String version="N/A";
    private String channelId="N/A";
    private String appKey="N/A";
    private boolean isQuickVerification=false;

    private Const.BusinessType business=Const.BusinessType.SIMPLE;

    /**
     * Each new instance takes the next value of the shared counter, starting at 1. fromString and
     * readFromParcel then overwrite it with the transported id, so a copy keeps the sender's id
     * rather than a fresh one.
     */
    private int id=idGen.incrementAndGet();
    private static AtomicInteger idGen=new AtomicInteger();

    //登录类型，默认是匿名登录
    private int loginType=Const.LoginType.ANONYMOUS;

    private int whichDns=0;

    public Client(){

    }

    /**
     * Starts from the field defaults and then applies fromString, so a string with fewer than nine
     * fields yields a client that has all defaults and a fresh id.
     */
    public Client(String str){
        fromString(str);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object){
        if (this==object)
            return true;
        if (null==object)
            return false;
        if (getClass()!=object.getClass())
            return false;

        // Only appId is compared, and hashCode returns that same appId, so two clients with
        // different ids but equal appIds behave as one key in hashed collections.
        Client client=(Client)object;
        if (appId!=client.appId)
            return false;
        return true;
    }

    public void fromString(String str)
    {
        // String.split drops the trailing empty piece left by toString's final ';', so a full
        // record yields exactly nine parts. With fewer parts the method returns without touching
        // any field.
        String[] split=str.split(";");
        if(null==split||split.length<9)
            return;
        // Fields that fail to parse fall back to these defaults: id -1, appId 0, business ordinal
        // 0 (SIMPLE), loginType -1 (LoginType.NONE), quick mode off and whichDns 0.
        id = Convert.strToInt(split[0], -1);
        setAppId(Convert.strToInt(split[1], 0));
        // Text fields are taken as they are, so the string round trip holds only while version,
        // channel and key contain no ';'.
        setVersion(split[2]);
        setChannelId(split[3]);
        setAppKey(split[4]);
        setBusiness(Const.BusinessType.fromOrdinal(Convert.strToInt(split[5], 0)));
        setLoginType(Convert.strToInt(split[6], -1));
        setQuickVerificationMode(Convert.strToInt(split[7], 0) != 0);
        setWhichDns(Convert.strToInt(split[8], 0));
    }

    public int getAppId() {
        return appId;
    }

    public Const.BusinessType getBusiness() {
        return business;
    }
    
    public int getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return appId;
    }
    
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setBusiness(Const.BusinessType business) {
        this.business = business;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getLoginType() {
        return loginType;
    }
    
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setQuickVerificationMode(boolean isQuickVerification) {
        this.isQuickVerification = isQuickVerification;
    }

    public int getWhichDns() {
        return whichDns;
    }

    // also persists the value into the WNS shared preferences
    public void setWhichDns(int whichDns) {
        this.whichDns = whichDns;
        // commit() writes synchronously on the calling thread. Because both deserializers call
        // this setter, every parse of a string or Parcel rewrites the stored value.
        SharedPreferences.Editor editor = Global.getSharedPreferencesForWns().edit();
        editor.putInt("whichDns", whichDns);
        editor.commit();
    }

    public boolean isQuickVerificationMode() {
        return isQuickVerification;
    }

    @Override
    public String toString(){
        // For a fresh client with id 1 the result is "1;0;N/A;N/A;N/A;0;2;0;0;", with business
        // written as its ordinal, the flag as 1 or 0, and a ';' after the last field.
        StringBuilder sb=new StringBuilder();
        sb.append(id).append(";");
        sb.append(appId).append(";");
        sb.append(version).append(";");
        sb.append(channelId).append(";");
        sb.append(appKey).append(";");
        sb.append(business.ordinal()).append(";");
        sb.append(loginType).append(";");
        sb.append(isQuickVerification ? "1" : "0").append(";");
        sb.append(whichDns).append(";");
        return sb.toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in readFromParcel; adding or moving a
        // field in only one of them shifts every later value.
        out.writeInt(id);
        out.writeInt(getAppId());
        out.writeString(getVersion());
        out.writeString(channelId);
        out.writeString(appKey);

        // Business travels as its ordinal, so reordering the BusinessType constants changes how
        // existing parcels and strings decode.
        business.writeToParcel(out);
        out.writeInt(loginType);
        byte temp=(byte)(isQuickVerification?1:0);
        out.writeByte(temp);
        out.writeInt(whichDns);
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        public Client createFromParcel(Parcel in) {
            Client client=new Client();
            client.readFromParcel(in);
            return client;
        }

        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    public void readFromParcel(Parcel in) {
        id=in.readInt();
        setAppId(in.readInt());
        setVersion(in.readString());
        setChannelId(in.readString());
        setAppKey(in.readString());
        setBusiness(Const.BusinessType.fromParcel(in));
        // loginType is assigned directly while the other fields go through setters; of those
        // setters only setWhichDns has a side effect.
        loginType = in.readInt();
        setQuickVerificationMode(in.readByte() != 0);
        setWhichDns(in.readInt());
    }
}
