/*
 * Wraps one payload array and turns it into outgoing bytes by DataType. JSON puts a fixed 12-byte
 * header before it, NO_PRE returns it unchanged, and KCP copies its first dataOffset bytes.
 */
package com.garmelix.doorbell.communication.rtp;

import app.util.AppUtils;

public class SendData {

    private byte[] payload = null;
    
    public  SendData(byte [] data){
        payload = data;
    }

    public byte[] encode(DataType dataType,int dataOffset){
        byte [] result = new byte[0];
        switch (dataType){
            case JSON: {
                // 12-byte header in front of the payload: marker byte, type byte, then filler bytes
                byte[] jsonPre = new byte[12];
                // Bytes are picked by index from AppUtils.intToBytes, so which byte lands where
                // depends on that method's byte order.
                byte[] headerBytes = AppUtils.intToBytes(0x80);
                byte[] typeBytes = AppUtils.intToBytes(98);
                jsonPre[0] = headerBytes[0];
                jsonPre[1] = typeBytes[0];
                for (int i = 0; i < 10; i++) {
                    jsonPre[2 + i] = headerBytes[2];
                }
                // Frame length is 12 plus the payload, e.g. 20 payload bytes give 32.
                result =new byte[12 + payload.length];
                System.arraycopy(jsonPre, 0, result, 0, jsonPre.length);
                System.arraycopy(payload, 0, result, jsonPre.length, payload.length);
                break;
            }
            case NO_PRE:{
                // The same array given to the constructor, not a copy.
                result = payload;
                break;
            }

            case  KCP:{
                // A dataOffset outside 0 to payload length makes arraycopy throw; 0 gives an empty
                // array.
                result = new byte[dataOffset];
                System.arraycopy( payload, 0,result,0,dataOffset);
                break;
            }
            default:
                break;
        }
        return result;
    }

    public enum DataType{
        JSON,
        NO_PRE,
        KCP
    }
}
