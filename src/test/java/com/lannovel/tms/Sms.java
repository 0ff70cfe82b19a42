package com.lannovel.tms;

import android.content.Intent;

import java.io.ByteArrayOutputStream;

/** An incoming SMS as the system broadcasts it: SMS_RECEIVED with one GSM SMS-DELIVER PDU per message. */
public final class Sms {

    private Sms() {
    }

    /** Each message is {sender, text}; the sender is alphanumeric, the text GSM 7-bit. */
    public static Intent received(String[]... messages) {
        Object[] pdus = new Object[messages.length];
        for (int i = 0; i < messages.length; i++) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            byte[] sender = pack(messages[i][0]);
            pdu.write(0);                                    // no SMSC address
            pdu.write(0x04);                                 // SMS-DELIVER
            pdu.write((messages[i][0].length() * 7 + 3) / 4); // address length in semi-octets
            pdu.write(0xD0);                                 // alphanumeric address
            pdu.write(sender, 0, sender.length);
            pdu.write(0);                                    // protocol id
            pdu.write(0);                                    // GSM 7-bit alphabet
            byte[] stamp = {0x42, 0x21, 0x71, 0x01, 0, 0, 0}; // 2024-12-17 10:00:00
            pdu.write(stamp, 0, stamp.length);
            byte[] text = pack(messages[i][1]);
            pdu.write(messages[i][1].length());
            pdu.write(text, 0, text.length);
            pdus[i] = pdu.toByteArray();
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    /** Packs 7-bit characters (letters, digits, space, '-', '.' are the same in GSM and ASCII). */
    private static byte[] pack(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
