/*
 * A B2Request fixed to the command "wns.getb2", whose encryption always comes from the locally
 * stored B2 ticket for the uin of the stream.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class oAuthGetB2Request extends B2Request{
	private static final String TAG = "oAuthGetB2Request";
	
	byte[] UID = null;

	public oAuthGetB2Request(long uin) {
		super(uin);
		this.setCommand("wns.getb2");
		WnsLog.i("oAuthGetB2Request", "oAuthGetB2Request init");
	}
	
	@Override
	protected Cryptor getCryptor() {
			// 取B2加密
			b2ticket = TicketDB.getLocalB2Ticket(stream.getUin());
			if (null != b2ticket) {
				// Only a non-empty B2Gt key gives a WNSCryptor; a missing ticket, a null key or a
				// zero-length key all give EmptyCryptor.
				if (null != b2ticket.getB2Gt() && b2ticket.getB2Gt().length > 0) {
					return new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt());
				} else {
					return new EmptyCryptor();
				}
			}
			return new EmptyCryptor();
	}
}
