package com.tordabex.sports.livfootball.model.appdetail;

import androidx.annotation.Keep;

import p5.b_2;

@Keep
public class SponsorAds {

    @b_2("id")
    private int id;
    @b_2("adName")
    private String adName;
    @b_2("adUrlImage")
    private String adUrlImage;
    @b_2("clickAdToGo")
    private String clickAdToGo;
    @b_2("isAdShow")
    private boolean isAdShow;
    @b_2("appDetailId")
    private int appDetailId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdUrlImage() {
        return adUrlImage;
    }

    public void setAdUrlImage(String adUrlImage) {
        this.adUrlImage = adUrlImage;
    }

    public String getClickAdToGo() {
        return clickAdToGo;
    }

    public void setClickAdToGo(String clickAdToGo) {
        this.clickAdToGo = clickAdToGo;
    }

    public boolean getIsAdShow() {
        return isAdShow;
    }

    public void setIsAdShow(boolean isAdShow) {
        this.isAdShow = isAdShow;
    }

    public int getAppDetailId() {
        return appDetailId;
    }

    public void setAppDetailId(int appDetailId) {
        this.appDetailId = appDetailId;
    }

}
