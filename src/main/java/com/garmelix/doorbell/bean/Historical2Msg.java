/*
 * Maps a paged JSON response through Gson. Historical2Msg holds resultCode, msg and a ContentDTO,
 * and ContentDTO holds page counters and a list of ItemsDTO entries. Each @SerializedName fixes
 * the JSON key for its field: Java fields can be renamed freely, but the annotation strings must
 * match the server's keys exactly, including case. All fields use boxed types, so a key missing
 * from the JSON leaves its field null rather than 0 or false. The toString methods nest, so the
 * top object prints the whole tree.
 */
package com.garmelix.doorbell.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Historical2Msg {

    /**
     * Null when the JSON has no content key or sets it to null; check it before reading items or
     * counters from it.
     */
    @SerializedName("content")
    private ContentDTO content;

    @SerializedName("msg")
    private String msg;

    /**
     * Boxed, so unboxing it throws NullPointerException when the key was absent. This happens in
     * resultCode == 0 or when passing it to an int parameter.
     */
    @SerializedName("resultCode")
    private Integer resultCode;

    public ContentDTO getContent() {
        return this.content;
    }

    public String getMsg() {
        return this.msg;
    }

    public Integer getResultCode() {
        return this.resultCode;
    }

    public void setContent(ContentDTO content) {
        this.content = content;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as null and calls content.toString(), which in turn
        // prints every item.
        return "Historical2Msg{resultCode=" + this.resultCode + ", msg='" + this.msg + '\'' + ", content=" + this.content + '}';
    }


    public static class ContentDTO {

        /**
         * The counters are taken as sent. Nothing here checks that items.size() equals itemCount
         * or that a page number stays within itemMaxPage.
         */
        @SerializedName("item_count")
        private Integer itemCount;

        @SerializedName("item_date")
        private Integer itemDate;

        @SerializedName("item_max_page")
        private Integer itemMaxPage;

        /**
         * Gson fills this with an ArrayList. It stays null, not empty, when the key is missing,
         * and getItems returns this same list, not a copy.
         */
        @SerializedName("items")
        private List<ItemsDTO> items;

        @SerializedName("need_purchase")
        private Integer needPurchase;

        public Integer getItemCount() {
            return this.itemCount;
        }

        public Integer getItemDate() {
            return this.itemDate;
        }

        public Integer getItemMaxPage() {
            return this.itemMaxPage;
        }

        public List<ItemsDTO> getItems() {
            return this.items;
        }

        public Integer getNeedPurchase() {
            return this.needPurchase;
        }

        public void setItemCount(Integer itemCount) {
            this.itemCount = itemCount;
        }

        public void setItemDate(Integer itemDate) {
            this.itemDate = itemDate;
        }

        public void setItemMaxPage(Integer itemMaxPage) {
            this.itemMaxPage = itemMaxPage;
        }

        public void setItems(List<ItemsDTO> items) {
            this.items = items;
        }

        public void setNeedPurchase(Integer needPurchase) {
            this.needPurchase = needPurchase;
        }

        @Override
        public String toString() {
            // items prints through List.toString, which calls ItemsDTO.toString on each element.
            return "ContentDTO{needPurchase=" + this.needPurchase + ", items=" + this.items + ", itemMaxPage=" + this.itemMaxPage + ", itemCount=" + this.itemCount + ", itemDate=" + this.itemDate + '}';
        }


        /**
         * Represents one entry of the items array. Wire keys mix camelCase (deviceSn, fileName)
         * and snake_case (debug_msg, is_vip), so each annotation must stay exactly as written.
         */
        public static class ItemsDTO {

            @SerializedName("accept")
            private Integer accept;

            @SerializedName("bucket")
            private String bucket;

            @SerializedName("debug_msg")
            private String debugMsg;

            @SerializedName("deviceName")
            private String deviceName;

            @SerializedName("deviceSn")
            private String deviceSn;

            /**
             * Integer fields reject fractional JSON numbers: a value such as 1.5 makes Gson throw
             * while parsing the whole response.
             */
            @SerializedName("duration")
            private Integer duration;

            @SerializedName("endpoint")
            private String endpoint;

            @SerializedName("expire")
            private Integer expire;

            @SerializedName("fileName")
            private String fileName;

            /**
             * This is a Boolean wrapper, so getIsVip() can return null; test it with
             * Boolean.TRUE.equals(...) rather than unboxing it in a condition.
             */
            @SerializedName("is_vip")
            private Boolean isVip;

            @SerializedName("length")
            private Integer length;

            /**
             * Read as a List of Integer. It is null when the key is absent, and getMark returns
             * this same reference.
             */
            @SerializedName("mark")
            private List<Integer> mark;

            @SerializedName("ossFromId")
            private Integer ossFromId;

            @SerializedName("pk")
            private String pk;

            /**
             * Kept as the raw JSON string; no date or time parsing happens here.
             */
            @SerializedName("time")
            private String time;

            @SerializedName("type")
            private String type;

            public Integer getAccept() {
                return this.accept;
            }

            public String getBucket() {
                return this.bucket;
            }

            public String getDebugMsg() {
                return this.debugMsg;
            }

            public String getDeviceName() {
                return this.deviceName;
            }

            public String getDeviceSn() {
                return this.deviceSn;
            }

            public Integer getDuration() {
                return this.duration;
            }

            public String getEndpoint() {
                return this.endpoint;
            }

            public Integer getExpire() {
                return this.expire;
            }

            public String getFileName() {
                return this.fileName;
            }

            public Boolean getIsVip() {
                return this.isVip;
            }

            public Integer getLength() {
                return this.length;
            }

            public List<Integer> getMark() {
                return this.mark;
            }

            public Integer getOssFromId() {
                return this.ossFromId;
            }

            public String getPk() {
                return this.pk;
            }

            public String getTime() {
                return this.time;
            }

            public String getType() {
                return this.type;
            }

            public void setAccept(Integer accept) {
                this.accept = accept;
            }

            public void setBucket(String bucket) {
                this.bucket = bucket;
            }

            public void setDebugMsg(String debugMsg) {
                this.debugMsg = debugMsg;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setDeviceSn(String deviceSn) {
                this.deviceSn = deviceSn;
            }

            public void setDuration(Integer duration) {
                this.duration = duration;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }

            public void setExpire(Integer expire) {
                this.expire = expire;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public void setIsVip(Boolean isVip) {
                this.isVip = isVip;
            }

            public void setLength(Integer length) {
                this.length = length;
            }

            public void setMark(List<Integer> mark) {
                this.mark = mark;
            }

            public void setOssFromId(Integer ossFromId) {
                this.ossFromId = ossFromId;
            }

            public void setPk(String pk) {
                this.pk = pk;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setType(String type) {
                this.type = type;
            }

            @Override
            public String toString() {
                // String fields are wrapped in single quotes and numbers are not. A null string
                // therefore prints as 'null', and a null number prints as null.
                return "ItemsDTO{deviceSn='" + this.deviceSn + '\'' + ", deviceName='" + this.deviceName + '\'' + ", fileName='" + this.fileName + '\'' + ", ossFromId=" + this.ossFromId + ", length=" + this.length + ", isVip=" + this.isVip + ", type='" + this.type + '\'' + ", debugMsg='" + this.debugMsg + '\'' + ", duration=" + this.duration + ", pk='" + this.pk + '\'' + ", bucket='" + this.bucket + '\'' + ", endpoint='" + this.endpoint + '\'' + ", accept=" + this.accept + ", time='" + this.time + '\'' + ", mark=" + this.mark + ", expire=" + this.expire + '}';
            }
        }
    }
}
