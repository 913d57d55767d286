package com.tordabex.sports.livfootball.model.appdetail;

import androidx.annotation.Keep;

import p5.b_2;

@Keep
public class AdmobAds {
    @b_2("adName")
    private String adName;
    @b_2("adUId")
    private String adUId;
    @b_2("appDetailId")
    private int appDetailId;
    @b_2("id")
    private int id;
    @b_2("isAdShow")
    private boolean isAdShow;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdUId() {
        return adUId;
    }

    public void setAdUId(String adUId) {
        this.adUId = adUId;
    }

    public int getAppDetailId() {
        return appDetailId;
    }

    public void setAppDetailId(int appDetailId) {
        this.appDetailId = appDetailId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getIsAdShow() {
        return isAdShow;
    }

    public void setIsAdShow(boolean isAdShow) {
        this.isAdShow = isAdShow;
    }

}
