/*
 * Shows a screen with three buttons and three draggable polygon views, all driven through the
 * single IWXAPI handle that onCreate creates. The offline-pay button shows a progress dialog and
 * asks the server, through RequestManager, for an order for the first device's serial number. On a
 * successful reply, the returned prepay_id goes to wxPay, which signs a payment request with the
 * merchant key and hands it to WeChat. The login button sends an authorization request, and the
 * third button unregisters the app. onCreate must run first, because it binds the views and
 * creates api, which every click handler uses.
 */
package com.dravivia.aiwit;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.httpclient.util.PemUtil;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.DragPolygonView;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WeChatDemo extends Activity {
    @BindView(R.id.jump_to_offline_pay)
    Button jump_to_offline_pay;
    @BindView(R.id.jump_to_user)
    Button jump_to_user;
    @BindView(R.id.jump_to_unregister)
    Button jump_to_unregister;

    @BindView(R.id.drag_polygon_view1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.drag_polygon_view2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.drag_polygon_view3)
    DragPolygonView dragPolygonView3;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons so they stay visible on a light background; because this
        // flag is set alone, it replaces any other system UI flags on the decor view.
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);

        setContentView(R.layout.main);

        // Must come after setContentView, because binding looks the annotated ids up in the
        // inflated layout; until it runs, the button and polygon fields are null and the listener
        // setup below cannot work.
        ButterKnife.bind(this);

        // The last argument, false, turns off the check of the WeChat app's signature; registerApp
        // then registers the same app id so that later sendReq calls are accepted.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        jump_to_offline_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatData();
            }
        });

        jump_to_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                // sendReq reports only whether the request was handed over to WeChat, not whether
                // the user authorized; the toast shows that boolean as it is.
                boolean ret = api.sendReq(req);
                Toast.makeText(WeChatDemo.this, "launch result = " + ret, Toast.LENGTH_SHORT).show();
            }
        });

        jump_to_unregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                api.unregisterApp();
            }
        });

        initDragPolygon();
    }

    private void initDragPolygon() {
        DragPolygonView.Polygon polygon1 = new DragPolygonView.Polygon();
        DragPolygonView.Polygon polygon2 = new DragPolygonView.Polygon();
        DragPolygonView.Polygon polygon3 = new DragPolygonView.Polygon();
        // Context.getColor(int) exists only from API 23, so on older devices all three views keep
        // their default colors. Each view uses its stroke color for normal lines and its
        // background color for fill and for selected and pressed lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dragPolygonView1.setLineNormalColor(getColor(R.color.qy_stroke_1_color));
            dragPolygonView1.setFillNormalColor(getColor(R.color.qy_bg_1_color));
            dragPolygonView1.setLineSelectedColor(getColor(R.color.qy_bg_1_color));
            dragPolygonView1.setLinePressedColor(getColor(R.color.qy_bg_1_color));

            dragPolygonView2.setLineNormalColor(getColor(R.color.qy_stroke_2_color));
            dragPolygonView2.setFillNormalColor(getColor(R.color.qy_bg_2_color));
            dragPolygonView2.setLineSelectedColor(getColor(R.color.qy_bg_2_color));
            dragPolygonView2.setLinePressedColor(getColor(R.color.qy_bg_2_color));

            dragPolygonView3.setLineNormalColor(getColor(R.color.qy_stroke_3_color));
            dragPolygonView3.setFillNormalColor(getColor(R.color.qy_bg_3_color));
            dragPolygonView3.setLineSelectedColor(getColor(R.color.qy_bg_3_color));
            dragPolygonView3.setLinePressedColor(getColor(R.color.qy_bg_3_color));
        }
        //1
        polygon1.setPoints(new PointF(664, 321), new PointF(551, 556), new PointF(222, 597),
                new PointF(38, 464), new PointF(49, 217), new PointF(164, 65), new PointF(428, 28),
                new PointF(585, 120));
        //2
        polygon2.setPoints(new PointF(825, 931), new PointF(712, 1166), new PointF(383, 1207),
                new PointF(199, 1074), new PointF(210, 827), new PointF(325, 675), new PointF(589, 638),
                new PointF(746, 730));
        //3
        polygon3.setPoints(new PointF(825, 931), new PointF(712, 1166), new PointF(383, 1207),
                new PointF(199, 1074), new PointF(210, 827), new PointF(325, 675), new PointF(589, 638),
                new PointF(746, 730));
        // Each view gets one polygon with eight vertices. The second polygon is the first shifted
        // by (161, 610), so (664, 321) becomes (825, 931), and the third repeats the second's
        // points exactly.
        dragPolygonView1.addPolygon(polygon1);
        dragPolygonView2.addPolygon(polygon2);
        dragPolygonView3.addPolygon(polygon3);
    }

    private void wechatData() {
        // A timer closes the dialog 5000 ms later, not the server reply, so it disappears after
        // five seconds whether or not the order request has finished.
        ProgressDialog.showProgressDialog(this, R.string.loading);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialog.closeProgressDialog();
            }
        }, 5000);
        // Takes the serial number of the first entry in DoorbellApplication.mDevices, so at least
        // one device must be present before this button is pressed.
        String sn = DoorbellApplication.mDevices.get(0).getSn();
        RequestManager
                .Companion.getInstance()
                .getWXorder(WeChatDemo.this, "sub_cloud_storage_30_1y_1", sn,
                        (code, msg) -> {
                            // Acts only on a reply whose code is not -1 and that has a resultCode
                            // field. A resultCode of 0 with content.prepay_id leads to wxPay, a
                            // nonzero resultCode shows a failure toast, and 0 without content or
                            // prepay_id does nothing. A JSONException shows its message, while any
                            // other exception, such as msg not being a JSONObject, ends the
                            // callback with no feedback.
                            try {
                                JSONObject data = (JSONObject) msg;
                                if (code != -1 && data.has("resultCode")) {
                                    try {
                                        if (data.getInt("resultCode") == 0) {
                                            if (data.has("content")) {
                                                JSONObject content = (JSONObject) data.get("content");
                                                if (content.has("prepay_id")) {
                                                    String val = content.get("prepay_id").toString();
                                                    wxPay(val);
                                                }
                                            }
                                        } else {
                                            Toast.makeText(WeChatDemo.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(WeChatDemo.this, "支付失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        });
    }

    private void wxPay(String prepay_id) {
        try {
            // The key is parsed from PEM text held as a UTF-8 string; any failure here or in
            // signing lands in the empty catch below, and then no request reaches WeChat.
            PrivateKey merchantPrivateKey = PemUtil.loadPrivateKey(
                    new ByteArrayInputStream(("YOUR_MERCHANT_PRIVATE_KEY").getBytes("utf-8")));
            String nonceStr = genNonceStr();
            // Seconds since the epoch; this one value goes both into the signed message and into
            // req.timeStamp, and the two must agree for the signature to match.
            long timestamp = System.currentTimeMillis() / 1000;
            // Each of the four fields (app id, timestamp, nonce and prepay_id) ends with a
            // newline, the last one included. The same nonce, timestamp and prepay_id are set on
            // req, so the signed text matches the request fields.
            String message = "YOUR_WECHAT_APP_ID" + "\n" +
                    timestamp + "\n" +
                    nonceStr + "\n" +
                    prepay_id + "\n";
            final PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_PARTNER_ID";
            req.prepayId = prepay_id;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timestamp + "";
            String signature = sign(message.getBytes(), merchantPrivateKey);
            req.sign = signature;
            api.sendReq(req);
        } catch (Exception e) {
        }
    }

    /**
     * Signs the bytes with RSA over a SHA-256 digest and returns the signature in standard Base64
     * with padding; java.util.Base64 needs API 26 on Android.
     */
    private String sign(byte[] message, PrivateKey merchantPrivateKey) throws Exception {
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(merchantPrivateKey);
        sign.update(message);
        return Base64.getEncoder().encodeToString(sign.sign());
    }

    /**
     * Builds an <xml> root with one child element per map entry, in the map's sorted key order,
     * each holding its value as text; a null value gives an empty element. Keys and non-null
     * values are cast to String, so other types throw ClassCastException, and a key that is not a
     * valid XML name makes createElement throw.
     */
    public String mapToXml(SortedMap<Object, Object> parameter) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = db.newDocument();
        // 创建根节点即 xml
        Element root = document.createElement("xml");
        document.appendChild(root);

        Iterator<Map.Entry<Object, Object>> iterator = parameter.entrySet().iterator();
        Map.Entry<Object, Object> element;
        Element field;

        while (iterator.hasNext()) {
            element = iterator.next();
            String name = (String) element.getKey();
            String temp = element.getValue() == null ? "" : (String) element.getValue();
            field = document.createElement(name);
            field.appendChild(document.createTextNode(temp));
            root.appendChild(field);
        }
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        DOMSource source = new DOMSource(document);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);
        String output = writer.getBuffer().toString();
        try {
            writer.close();
        } catch (Exception e) {
        }
        // Removes the XML declaration only when the transformer writes it in exactly this form,
        // leaving just the <xml> body.
        String xstring = output.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
        return xstring.toString();
    }

    /*
     * 生成32位随机字符串
     */
    private String genNonceStr() {
        // The 16 random bytes become 32 hex characters, two per byte.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return byteArrayToHex(bytes);
    }

    /**
     * Produces uppercase hex, two characters per byte with the high nibble first; an empty array
     * gives an empty string.
     */
    public String byteArrayToHex(byte[] byteArray) {
        char[] hexDigitTable = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte is sign-extended to int before the shift, so the mask is needed. For byte
            // 0xA7 (-89), b >>> 4 gives 0x0FFFFFFA, which masks to 0xA and writes 'A'; then b &
            // 0xf gives 7 and writes '7'.
            resultCharArray[index++] = hexDigitTable[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigitTable[b & 0xf];
        }

        return new String(resultCharArray);
    }

    /**
     * Created while the activity is constructed on the main thread, so the delayed dialog close in
     * wechatData also runs on the main thread.
     */
    Handler mHandler = new Handler();
}
