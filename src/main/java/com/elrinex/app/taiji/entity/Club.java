/*
 * Holds a club's profile and builds it from a server JSON object in fromJson. That method fills
 * the fields inherited from User through setters and the club's own fields directly. Numbered keys
 * are unrolled into three lists: gallery pictures, honour certificates and up to two coaches, each
 * keeping only the entries that pass its check. Apart from image and genre, the club's own fields
 * have getters only, so fromJson is their only writer.
 */
package com.elrinex.app.taiji.entity;

import android.text.TextUtils;

import com.elrinex.app.zlsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Club profile parsed from server JSON. The keys follow Coach.fromJson where the meaning is the
 * same, and the modify-club request for the club's own fields.
 */
public class Club extends User {
    /**
     * From key pic1, stored as given, without the URL check that pic2 to pic5 get.
     */
    private String image;
    private String genre;
    private String lang;
    /**
     * The fee as text from the "money" key, not as a number.
     */
    private String feeStr;
    private String contactName;
    private String contactPhone;
    private String introduce;
    private String publish;
    private String publishTitle;
    private String timeTable;
    private String averageRemark;
    /**
     * True only when "renzheng" is exactly 1.
     */
    private boolean isAuth;
    /**
     * Stays 18 like Coach's: the appoint request always sends 18.
     */
    private double eoPrice = 18;
    /**
     * From "visitCount"; the three counts below come from keys with their own names, and a missing
     * key gives 0.
     */
    private int totalVisitCount;
    private int userVisitCount;
    private int jlVisitCount;
    private int hgVisitCount;
    /**
     * Up to four gallery URLs, kept in key order from pic2 to pic5.
     */
    private List<String> propagandaImageList;
    /**
     * Up to four honours, one for each ry key with a real URL.
     */
    private List<Honor> honorList;
    /**
     * Up to two coaches, built only from the jl slot keys, so their ids are not set.
     */
    private List<Coach> coachList;

    public Club() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getLang() {
        return lang;
    }

    public String getFeeStr() {
        return feeStr;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getPublish() {
        return publish;
    }

    public String getPublishTitle() {
        return publishTitle;
    }

    public String getTimeTable() {
        return timeTable;
    }

    public String getAverageRemark() {
        return averageRemark;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public double getEoPrice() {
        return eoPrice;
    }

    public int getTotalVisitCount() {
        return totalVisitCount;
    }

    public int getUserVisitCount() {
        return userVisitCount;
    }

    public int getJlVisitCount() {
        return jlVisitCount;
    }

    public int getHgVisitCount() {
        return hgVisitCount;
    }

    public List<String> getPropagandaImageList() {
        return propagandaImageList;
    }

    public List<Honor> getHonorList() {
        return honorList;
    }

    public List<Coach> getCoachList() {
        return coachList;
    }

    /**
     * Missing keys give "" for strings and 0 for numbers. The lists are never null.
     */
    public static Club fromJson(JSONObject json) {
        Club obj = new Club();
        obj.setId(json.optString("id"));
        obj.image = json.optString("pic1");
        obj.setLoginName(json.optString("user_Name"));
        obj.setName(json.optString("name"));
        // Example: renzheng 1 gives true; 0, 2 or a missing key gives false.
        obj.isAuth = json.optInt("renzheng") == 1;
        obj.genre = json.optString("liupai");
        obj.feeStr = json.optString("money");
        obj.setTel(json.optString("tel"));
        // The district's display name and its code come from two keys, appCityStr and appCity.
        obj.setDistrict(json.optString("appCityStr"));
        obj.setDistrictCode(json.optString("appCity"));
        obj.setAddress(json.optString("address"));
        obj.introduce = json.optString("content");
        obj.lang = json.optString("waiyu");
        obj.contactName = json.optString("contact");
        obj.contactPhone = json.optString("mobile");
        obj.timeTable = json.optString("timeTable");
        // Gallery pictures pic2 to pic5, real URLs only.
        obj.propagandaImageList = new ArrayList<>();
        // Example: pic2 and pic4 real, pic3 and pic5 empty gives a list of two, [pic2, pic4]; the
        // gaps close up.
        for (int i = 2; i <= 5; i++) {
            String url = json.optString("pic" + i);
            if (StringUtil.isRealUrl(url)) {
                obj.propagandaImageList.add(url);
            }
        }
        // Honours ry1 to ry4, named by content1 to content4, as in Coach.
        obj.honorList = new ArrayList<>();
        // Each honour pairs ry i with content i through the same index, so a skipped ry2 does not
        // shift content3 onto another image.
        for (int i = 1; i <= 4; i++) {
            String url = json.optString("ry" + i);
            if (StringUtil.isRealUrl(url)) {
                obj.honorList.add(new Honor(url, json.optString("content" + i)));
            }
        }
        // The two coach slots, under the keys the modify-club request sends.
        obj.coachList = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String coachName = json.optString("jl" + i + "name");
            // A slot counts only with a non-empty name; a photo or desc without one is dropped.
            // Example: jl1name empty and jl2name set gives a list of one, holding the second slot.
            if (!TextUtils.isEmpty(coachName)) {
                Coach coach = new Coach();
                coach.setAvatar(json.optString("jl" + i + "photo"));
                coach.setName(coachName);
                coach.setLoginName(json.optString("jl" + i + "username"));
                coach.setIntroduce(json.optString("jl" + i + "desc"));
                obj.coachList.add(coach);
            }
        }
        obj.publish = json.optString("publish");
        obj.publishTitle = json.optString("publishTitle");
        obj.setBalance(json.optString("balance"));
        obj.averageRemark = json.optString("averageRemark");
        obj.totalVisitCount = json.optInt("visitCount");
        obj.userVisitCount = json.optInt("userVisitCount");
        obj.jlVisitCount = json.optInt("jlVisitCount");
        obj.hgVisitCount = json.optInt("hgVisitCount");
        return obj;
    }
}
