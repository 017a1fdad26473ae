/*
 * Holds many unrelated values as one flat, mutable data object that extends BaseBean, with no
 * logic beyond storing and returning them. Each field has a getter and a setter that read or
 * assign that same field directly, and every field except fromWhere is also public. Code may
 * therefore mix direct field access with accessor calls and still see one shared state. Nothing is
 * validated, converted, copied or kept consistent between related fields. Unset int fields read as
 * 0, unset Integer, String and List fields read as null, and the four dialog text fields start
 * with preset text.
 */
package com.example.threelibrary.model;

import java.util.List;

/**
 * There is no explicit constructor, so the implicit no-argument one runs BaseBean's constructor
 * first and then the field initializers, which is when the dialog defaults are assigned.
 */
public class SuperBean extends BaseBean {
    /**
     * Kept exactly as given; no encoding or decoding happens in this class, so callers must do
     * both ends themselves.
     */
    public String dataBase64Str;
    public String detailType;
    public String create_title;
    /**
     * These three ints start at 0, so a reader cannot tell a value that was never set from an
     * explicit 0; the class attaches no meaning to any particular number.
     */
    public int fun;
    public int has_folder;
    public int checked;
    /**
     * The only private field, so code that reads or writes the public fields directly never
     * touches it; it can be reached only through getFromWhere and setFromWhere.
     */
    private int fromWhere;

    public int coverImgColor;


    //区域内点和边
    public String polyline;
    /**
     * The center is stored as two strings rather than numbers, so any arithmetic needs parsing by
     * the caller, and a malformed value is only found there.
     */
    public String center_lat;
    public String center_lng;
    public String parentMId;
    public String chapterMId;
    public String model;
    public String progress;


    /**
     * Stored and returned as given, like every other field; the class never reads it itself.
     */
    public String mysql;
    public int bookType;
    //书籍字段
    public String bookMId;
    public String auth;
    //章节字段
    public String contentTxt;
    public String chapterTitle;

    public String ciId;
    public String ciName;
    public String heId;


    public String article_title;
    public String article_coverImg;
    public String article_des;


    public String des;


    /**
     * These defaults apply only until a setter or direct assignment replaces them; setting null
     * keeps null, and the getter then returns null, not the default.
     */
    public String dialog_title = "提示";
    public String dialog_content = "微信提示";
    public String dialog_confirmBtnText = "确认";
    public String dialog_cancelBtnText = "取消";
    /**
     * The method and data strings are only held here; this class never looks them up or invokes
     * anything with them.
     */
    public String dialog_confirmMethod;
    public String dialog_confirmData;
    public String dialog_cancelMethod;
    public String dialog_cancelData;

    /**
     * Like every accessor below, this returns the field itself and its setter assigns it directly,
     * so each accessor pair and the public field stay interchangeable.
     */
    public String getDataBase64Str() {
        return dataBase64Str;
    }

    public void setDataBase64Str(String dataBase64Str) {
        this.dataBase64Str = dataBase64Str;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getCreate_title() {
        return create_title;
    }

    public void setCreate_title(String create_title) {
        this.create_title = create_title;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public int getHas_folder() {
        return has_folder;
    }

    public void setHas_folder(int has_folder) {
        this.has_folder = has_folder;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    public int getCoverImgColor() {
        return coverImgColor;
    }

    public void setCoverImgColor(int coverImgColor) {
        this.coverImgColor = coverImgColor;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public String getCenter_lat() {
        return center_lat;
    }

    public void setCenter_lat(String center_lat) {
        this.center_lat = center_lat;
    }

    public String getCenter_lng() {
        return center_lng;
    }

    public void setCenter_lng(String center_lng) {
        this.center_lng = center_lng;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public String getChapterMId() {
        return chapterMId;
    }

    public void setChapterMId(String chapterMId) {
        this.chapterMId = chapterMId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getMysql() {
        return mysql;
    }

    public void setMysql(String mysql) {
        this.mysql = mysql;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getBookMId() {
        return bookMId;
    }

    public void setBookMId(String bookMId) {
        this.bookMId = bookMId;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getCiId() {
        return ciId;
    }

    public void setCiId(String ciId) {
        this.ciId = ciId;
    }

    public String getCiName() {
        return ciName;
    }

    public void setCiName(String ciName) {
        this.ciName = ciName;
    }

    public String getHeId() {
        return heId;
    }

    public void setHeId(String heId) {
        this.heId = heId;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_coverImg() {
        return article_coverImg;
    }

    public void setArticle_coverImg(String article_coverImg) {
        this.article_coverImg = article_coverImg;
    }

    public String getArticle_des() {
        return article_des;
    }

    public void setArticle_des(String article_des) {
        this.article_des = article_des;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * The cancel and confirm data accessors come before the other dialog accessors; member order
     * in a class has no effect on behaviour.
     */
    public String getDialog_cancelData() {
        return dialog_cancelData;
    }

    public void setDialog_cancelData(String dialog_cancelData) {
        this.dialog_cancelData = dialog_cancelData;
    }

    public String getDialog_confirmData() {
        return dialog_confirmData;
    }

    public void setDialog_confirmData(String dialog_confirmData) {
        this.dialog_confirmData = dialog_confirmData;
    }


    public String getDialog_title() {
        return dialog_title;
    }

    public void setDialog_title(String dialog_title) {
        this.dialog_title = dialog_title;
    }

    public String getDialog_content() {
        return dialog_content;
    }

    public void setDialog_content(String dialog_content) {
        this.dialog_content = dialog_content;
    }

    public String getDialog_confirmBtnText() {
        return dialog_confirmBtnText;
    }

    public void setDialog_confirmBtnText(String dialog_confirmBtnText) {
        this.dialog_confirmBtnText = dialog_confirmBtnText;
    }

    public String getDialog_cancelBtnText() {
        return dialog_cancelBtnText;
    }

    public void setDialog_cancelBtnText(String dialog_cancelBtnText) {
        this.dialog_cancelBtnText = dialog_cancelBtnText;
    }

    public String getDialog_confirmMethod() {
        return dialog_confirmMethod;
    }

    public void setDialog_confirmMethod(String dialog_confirmMethod) {
        this.dialog_confirmMethod = dialog_confirmMethod;
    }

    public String getDialog_cancelMethod() {
        return dialog_cancelMethod;
    }

    public void setDialog_cancelMethod(String dialog_cancelMethod) {
        this.dialog_cancelMethod = dialog_cancelMethod;
    }

    /**
     * The setter stores the list reference it receives and the getter hands that same reference
     * back, so changes to the list made by any holder are visible through this bean; a null list
     * stays null.
     */
    public List<Location> coordinates;

    public List<Location> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Location> coordinates) {
        this.coordinates = coordinates;
    }

    public String getObjurl() {
        return objurl;
    }

    public void setObjurl(String objurl) {
        this.objurl = objurl;
    }

    public String objurl;
    /**
     * The capitalised field name differs from the setter's parameter only by case, so the
     * unqualified assignment in setCategoryId targets the field without needing this.
     */
    public int CategoryId;

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String localTime;
    /**
     * total and count are independent ints; nothing here checks that one stays within the other or
     * that either is non-negative.
     */
    public int total;
    public int count;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int coverImgId;

    public int getCoverImgId() {
        return coverImgId;
    }

    public void setCoverImgId(int coverImgId) {
        this.coverImgId = coverImgId;
    }

    /**
     * A non-static inner class, so each Location must be created through an existing bean, as in
     * bean.new Location(), and keeps a hidden reference to that enclosing SuperBean.
     */
    public class Location {
        /**
         * These fields shadow the outer class's lat and lng, so inside Location the names and
         * this.lat refer to the Location's own values, never to the bean's.
         */
        public String lat;
        public String lng;

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }

    /**
     * Its accessors are getmId and setmId, declared much further down, not getMId and setMId.
     */
    public String mId;

    public String xiangName;

    public String getXiangName() {
        return xiangName;
    }

    public void setXiangName(String xiangName) {
        this.xiangName = xiangName;
    }

    /**
     * The id is an int while the matching name is a String; the two are stored separately and
     * never checked against each other.
     */
    public int getXiangId() {
        return xiangId;
    }

    public void setXiangId(int xiangId) {
        this.xiangId = xiangId;
    }

    public int xiangId;

    public String provinceName;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * provinceId is a String while cityId and xianId are ints, so code that copies ids between
     * levels must convert each one according to its own type.
     */
    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String provinceId;
    public String cityName;
    public int cityId;


    public String getXianName() {
        return xianName;
    }

    public void setXianName(String xianName) {
        this.xianName = xianName;
    }

    public int getXianId() {
        return xianId;
    }

    public void setXianId(int xianId) {
        this.xianId = xianId;
    }

    public String xianName;
    public int xianId;


    /**
     * Held as a plain string with no parsing, so any ordering or comparison by time is left to the
     * caller.
     */
    public String updated_at;

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String href;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String contactName;

    public String zi;
    public String sx;
    public String code;
    /**
     * uuid and uid are separate fields with separate accessors; setting one does not change the
     * other.
     */
    public String uuid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String uid;

    public String getZi() {
        return zi;
    }

    public void setZi(String zi) {
        this.zi = zi;
    }

    public String getSx() {
        return sx;
    }

    public void setSx(String sx) {
        this.sx = sx;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    /**
     * These coordinates are separate from center_lat, center_lng and the coordinates list; none of
     * them is updated when another changes.
     */
    public String lng;
    public String lat;
    public String city;
    public String area;
    public String address;
    /**
     * Stored as given; it is not computed from lat and lng here, so it can disagree with them if
     * only one side is updated.
     */
    public String geohash;
    public String detail;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * Venue, status, price and time values are plain strings, so numeric or date handling such as
     * comparing prices needs parsing outside this class.
     */
    public String getVenuecity() {
        return venuecity;
    }

    public void setVenuecity(String venuecity) {
        this.venuecity = venuecity;
    }

    public String getShowstatus() {
        return showstatus;
    }

    public void setShowstatus(String showstatus) {
        this.showstatus = showstatus;
    }

    public String getVenueid() {
        return venueid;
    }

    public void setVenueid(String venueid) {
        this.venueid = venueid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPricehigh() {
        return pricehigh;
    }

    public void setPricehigh(String pricehigh) {
        this.pricehigh = pricehigh;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String venuecity;
    public String showstatus;
    public String venueid;
    /**
     * price and pricehigh are independent strings; nothing enforces that one is not above the
     * other.
     */
    public String price;
    public String pricehigh;
    public String timeStr;

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String venue;


    /**
     * Both visitor counts are strings rather than numbers, so adding to them or comparing them
     * needs parsing first.
     */
    public String getVisitor_total() {
        return visitor_total;
    }

    public void setVisitor_total(String visitor_total) {
        this.visitor_total = visitor_total;
    }

    public String getVisitor_totay_today() {
        return visitor_totay_today;
    }

    public void setVisitor_totay_today(String visitor_totay_today) {
        this.visitor_totay_today = visitor_totay_today;
    }

    public String visitor_total;
    public String visitor_totay_today;

    /**
     * One of several independent identifier fields, alongside mId, id, uid and uuid; none is
     * derived from another.
     */
    public String uniMId;


    public String avatar;
    public String authorId;
    public String editStatus;

    public String getUniMId() {
        return uniMId;
    }

    public void setUniMId(String uniMId) {
        this.uniMId = uniMId;
    }

    public String getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(String editStatus) {
        this.editStatus = editStatus;
    }

    public String getGeohash() {
        return geohash;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * area_id and street_id are strings, unlike the int ids used for city, xiang and xian.
     */
    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String area_id;
    public String street_id;

    public String getStreet_id() {
        return street_id;
    }

    public void setStreet_id(String street_id) {
        this.street_id = street_id;
    }


    /**
     * articleType starts at 0 like the other ints, so 0 also means never set.
     */
    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public int articleType;


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * A separate field from provinceName and provinceId; each is set on its own and nothing here
     * syncs them.
     */
    public String province;


    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }


    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * An int that starts at 0; this class gives no meaning to any particular value.
     */
    public int getHasGuanzhu() {
        return hasGuanzhu;
    }

    public void setHasGuanzhu(int hasGuanzhu) {
        this.hasGuanzhu = hasGuanzhu;
    }

    public int hasGuanzhu;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String url;

    /**
     * The numeric id sits beside the string identifiers; a caller matching records must pick which
     * one to compare.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int id;


    /**
     * A separate image field from coverImg, article_coverImg, coverImgId and coverImgColor; none
     * of them is filled in from another.
     */
    public String getHdImg() {
        return hdImg;
    }

    public void setHdImg(String hdImg) {
        this.hdImg = hdImg;
    }

    public String hdImg;

    public String name;
    public String summary;
    public String coverImg;
    /**
     * viewType and contentType are Integer, not int, so they read as null until set and can carry
     * null through a setter.
     */
    public Integer viewType;
    public String created_at;
    public Integer contentType;

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * May return null; unboxing the result into an int, for example int t = bean.getViewType(),
     * throws NullPointerException when the field was never set.
     */
    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    /**
     * Same null rule as getViewType: check for null before unboxing, since an unset contentType is
     * null rather than 0.
     */
    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns whatever string was last stored, or null if none was; no image is checked or loaded
     * here.
     */
    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }


}
