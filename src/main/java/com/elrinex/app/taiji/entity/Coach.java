/*
 * Represents a coach profile on top of User, built from a server JSON object by fromJson and
 * passed between Android components as a Parcelable. fromJson fills the profile fields, a
 * promotional photo list from pic2 to pic5, an honour list and a block of statistics, all through
 * the setters. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order, each after the User part. publishTitle, averageRemark, totalIncome, visitCount,
 * rank, finishedTeaching and eoPrice are not written to the parcel, so a rebuilt copy holds their
 * defaults.
 */
package com.elrinex.app.taiji.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinex.app.taiji.util.StringUtils;
import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Coach extends User implements Parcelable {
    private boolean isAuth;
    private String genre;
    private int teachAge;
    private int clickCount;
    private String district;
    private String evaluation;
    private List<String> propagandaImageList;
    private String publish;
    private String introduce;
    private List<Honor> honorList;
    private String videoUrl;
    private String videoThumb;
    private String gender;
    private String birthDay;
    private String timeTable;
    private String feeStr;
    private String mail;
    private boolean hasPurchased;
    private int age;
    /**
     * eoPrice starts at 18 in every constructor, including the Parcel one, and fromJson does not
     * change it, so a coach keeps 18 unless setEoPrice is called.
     */
    private double eoPrice = 18;
    private String lang;
    /**
     * These six package-private fields are filled only by fromJson or their setters; a copy
     * rebuilt from a parcel has null strings and zero counts here.
     */
    String publishTitle, averageRemark, totalIncome;
    int visitCount, rank, finishedTeaching;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Coach() {
    }

    public int getFinishedTeaching() {
        return finishedTeaching;
    }

    public void setFinishedTeaching(int finishedTeaching) {
        this.finishedTeaching = finishedTeaching;
    }

    public String getPublishTitle() {
        return publishTitle;
    }

    public void setPublishTitle(String publishTitle) {
        this.publishTitle = publishTitle;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getAverageRemark() {
        return averageRemark;
    }

    public void setAverageRemark(String averageRemark) {
        this.averageRemark = averageRemark;
    }

    public double getEoPrice() {
        return eoPrice;
    }

    public void setEoPrice(double eoPrice) {
        this.eoPrice = eoPrice;
    }

    public String getTimeTable() {
        return timeTable;
    }

    public void setTimeTable(String timeTable) {
        this.timeTable = timeTable;
    }

    public String getFeeStr() {
        return feeStr;
    }

    public void setFeeStr(String feeStr) {
        this.feeStr = feeStr;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * fromJson does not set this; it travels through the parcel as a single byte.
     */
    public boolean hasPurchased() {
        return hasPurchased;
    }

    public void setHasPurchased(boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    public List<String> getPropagandaImageList() {
        return propagandaImageList;
    }

    public void setPropagandaImageList(List<String> propagandaImageList) {
        this.propagandaImageList = propagandaImageList;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setIsAuth(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getTeachAge() {
        return teachAge;
    }

    public void setTeachAge(int teachAge) {
        this.teachAge = teachAge;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * Coach keeps its own district field, so these overrides read and write it in place of User's
     * implementation.
     */
    @Override
    public String getDistrict() {
        return district;
    }

    @Override
    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Passes the inherited login name to StringUtils.getAnonymousLoginName and returns that result
     * unchanged; nothing is stored.
     */
    public String getAnonyLoginName() {
        return StringUtils.getAnonymousLoginName(getLoginName());
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getPublish() {
        return publish;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setHonorList(List<Honor> honorList) {
        this.honorList = honorList;
    }

    public List<Honor> getHonorList() {
        return honorList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    /**
     * json must be non-null, since the first call dereferences it. Each key is read with optString
     * or optInt, so a missing key gives a default instead of an exception, and optInt gives 0. The
     * result always has non-null, possibly empty, picture and honour lists. hasPurchased, mail,
     * timeTable, clickCount, evaluation and eoPrice are left untouched.
     */
    public static Coach fromJson(JSONObject json) {
        Coach obj = new Coach();
        obj.setId(json.optString("id"));
        // The avatar comes from pic1, while pic2 to pic5 feed the promotional list below.
        obj.setAvatar(json.optString("pic1"));
        obj.setLoginName(json.optString("user_Name"));
        obj.setName(json.optString("name"));
        // Only the integer 1 marks the coach as authenticated; 0, 2 or a missing key all give
        // false.
        obj.setIsAuth(json.optInt("renzheng") == 1);
        obj.setGenre(json.optString("liupai"));
        obj.setFeeStr(json.optString("shoufei"));
        // The same "age" key fills both teachAge and age, so the two are equal after fromJson.
        obj.setTeachAge(json.optInt("age"));
        obj.setAge(json.optInt("age"));
        obj.setTel(json.optString("tel"));
        obj.setDistrict(json.optString("appCityStr"));
        obj.setDistrictCode(json.optString("appCity"));
        obj.setAddress(json.optString("address"));
        obj.setIntroduce(json.optString("content"));
        obj.setVideoThumb(json.optString("videoThumb"));
        obj.setVideoUrl(json.optString("video"));
        obj.setLang(json.optString("waiyu"));
        obj.setGender(json.optString("sex"));
        obj.setBirthDay(json.optString("birthday"));
        //处理宣传照片
        List<String> picList = new ArrayList<>();
        // Each of pic2 to pic5 is kept only if StringUtil.isRealUrl accepts it, and key order is
        // kept: if only pic3 and pic5 pass, the list is [pic3, pic5].
        if (StringUtil.isRealUrl(json.optString("pic2")))
            picList.add(json.optString("pic2"));
        if (StringUtil.isRealUrl(json.optString("pic3")))
            picList.add(json.optString("pic3"));
        if (StringUtil.isRealUrl(json.optString("pic4")))
            picList.add(json.optString("pic4"));
        if (StringUtil.isRealUrl(json.optString("pic5")))
            picList.add(json.optString("pic5"));
        obj.setPropagandaImageList(picList);
        //荣誉
        List<Honor> honorList = new ArrayList<>();
        // An honour is added only when its ryN key is present and isRealUrl accepts the value. ry1
        // to ry4 pair with content1 to content4.
        if (json.has("ry1") && StringUtil.isRealUrl(json.optString("ry1"))) {
            // The ryN value is passed to the constructor with the matching contentN string and is
            // also set as the honour's upload URL.
            Honor h = new Honor(json.optString("ry1"), json.optString("content1"));
            h.setUploadUrl(json.optString("ry1"));
            honorList.add(h);
        }
        if (json.has("ry2") && StringUtil.isRealUrl(json.optString("ry2"))) {
            Honor h = new Honor(json.optString("ry2"), json.optString("content2"));
            h.setUploadUrl(json.optString("ry2"));
            honorList.add(h);
        }
        if (json.has("ry3") && StringUtil.isRealUrl(json.optString("ry3"))) {
            Honor h = new Honor(json.optString("ry3"), json.optString("content3"));
            h.setUploadUrl(json.optString("ry3"));
            honorList.add(h);
        }
        if (json.has("ry4") && StringUtil.isRealUrl(json.optString("ry4"))) {
            Honor h = new Honor(json.optString("ry4"), json.optString("content4"));
            h.setUploadUrl(json.optString("ry4"));
            honorList.add(h);
        }
        obj.setHonorList(honorList);
        //统计
        obj.setPublish(json.optString("publish"));
        obj.setVisitCount(json.optInt("visitCount"));
        obj.setRank(json.optInt("rank"));
        obj.setTotalIncome(json.optString("totalIncome"));
        obj.setBalance(json.optString("balance"));
        obj.setAverageRemark(json.optString("averageRemark"));
        obj.setPublishTitle(json.optString("publishTitle"));
        obj.setFinishedTeaching(json.optInt("finishedTeaching"));
        return obj;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The User part goes first because the Parcel constructor calls super(in) before reading
        // any Coach field. Any field added here needs a read at the same position there.
        super.writeToParcel(dest, flags);
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        dest.writeByte(this.isAuth ? (byte) 1 : (byte) 0);
        dest.writeString(this.genre);
        dest.writeInt(this.age);
        dest.writeString(this.lang);
        dest.writeInt(this.teachAge);
        dest.writeInt(this.clickCount);
        dest.writeString(this.district);
        dest.writeString(this.evaluation);
        // A null list is written as null and comes back as null from createStringArrayList or
        // createTypedArrayList, so the two lists keep their nullness.
        dest.writeStringList(this.propagandaImageList);
        dest.writeString(this.publish);
        dest.writeString(this.introduce);
        // Each Honor is written through its own Parcelable code and read back with Honor.CREATOR.
        dest.writeTypedList(this.honorList);
        dest.writeByte(this.hasPurchased ? (byte) 1 : (byte) 0);
        dest.writeString(this.mail);
        dest.writeString(this.feeStr);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoThumb);
        dest.writeString(this.gender);
        dest.writeString(this.birthDay);
        dest.writeString(this.timeTable);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; one mismatch would shift every
     * later value. Fields that were not written keep their defaults, with eoPrice at 18.
     */
    protected Coach(Parcel in) {
        super(in);
        this.isAuth = in.readByte() != 0;
        this.genre = in.readString();
        this.age = in.readInt();
        this.lang = in.readString();
        this.teachAge = in.readInt();
        this.clickCount = in.readInt();
        this.district = in.readString();
        this.evaluation = in.readString();
        this.propagandaImageList = in.createStringArrayList();
        this.publish = in.readString();
        this.introduce = in.readString();
        this.honorList = in.createTypedArrayList(Honor.CREATOR);
        this.hasPurchased = in.readByte() != 0;
        this.mail = in.readString();
        this.feeStr = in.readString();
        this.videoUrl = in.readString();
        this.videoThumb = in.readString();
        this.gender = in.readString();
        this.birthDay = in.readString();
        this.timeTable = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling a Coach;
     * newArray sizes arrays for typed-array reads.
     */
    public static final Creator<Coach> CREATOR = new Creator<Coach>() {
        @Override
        public Coach createFromParcel(Parcel source) {
            return new Coach(source);
        }

        @Override
        public Coach[] newArray(int size) {
            return new Coach[size];
        }
    };
}
