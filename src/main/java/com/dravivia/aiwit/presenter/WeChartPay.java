/*
 * Builds a PayReq for a prepay order, signs it with a merchant private key loaded once in the
 * constructor, and hands it to the given IWXAPI to send. The key is parsed from PEM text by
 * PemUtil and kept in merchantPrivateKey for each later payment call.
 */
package com.dravivia.aiwit.presenter;

import android.text.TextUtils;

import com.dravivia.httpclient.util.PemUtil;
import com.dravivia.garmelix.widget.EUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;

public class WeChartPay {

    PrivateKey merchantPrivateKey=null;

    public WeChartPay() {
        if (merchantPrivateKey == null) {
            try {
                String privateKey="YOUR_MERCHANT_PRIVATE_KEY";
                merchantPrivateKey = PemUtil.loadPrivateKey(new ByteArrayInputStream(privateKey.getBytes("utf-8")));
            } catch (UnsupportedEncodingException error) {}
        }
    }

    public void payByOrderId(String orderId,IWXAPI api) {
        if (!TextUtils.isEmpty(orderId)) {
            String nonceStr = EUtils.genNonceStr();
            // Seconds since the epoch as a decimal string; for example 12345678 ms becomes
            // "12345".
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = "YOUR_WECHAT_PARTNER_ID";
            request.prepayId = orderId;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            StringBuffer sb=new StringBuffer();
            // The signed message is app id, timestamp, nonce and prepay id, each followed by a
            // newline, so these values must match the fields set on the request above.
            sb.append("YOUR_WECHAT_APP_ID").append("\n").append(timeStamp).append("\n").append(nonceStr).append("\n").append(orderId).append("\n");
            String signature=null;
            try{
                signature= EUtils.sign(sb.toString().getBytes(),merchantPrivateKey);
            }catch (Exception error){
                
            }
            request.sign=signature;
            api.sendReq(request);
        }
    }
    
}
