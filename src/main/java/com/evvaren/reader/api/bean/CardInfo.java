/*
 * Holds the chip-area fields read from a second-generation ID card: text fields, an int card-type
 * code and raw photo, fingerprint and reserved-area bytes. Every String setter trims its input and
 * ignores null, so a null never clears a value that was already set. Byte arrays are stored and
 * returned as the same reference. toString prints only the lengths of these arrays.
 */
package com.evvaren.reader.api.bean;

import java.io.Serializable;

/**
 * 简要描述：二代证读卡器 芯片区数据类
 */
public class CardInfo implements Serializable{

    private String name;//姓名
    private String sex;//性别
    private String nation;//民族
    private String birth;//生日
    private String address;//地址
    private String cardNum;//身份证号
    private String signOrgan;//领证机关
    private String startTime;//起始时间
    private String endTime;//结束时间
    private String newAddress;//扩展
    private String englishName;//英文名
    private String version;//版本号
    /**
     * Plain int code that stays 0 until setCardType is called; unlike the String fields it is
     * stored without any check.
     */
    private int cardType;//证件类型
    private String signNum;//签发次数
    private String passNum;//证件号码
    /**
     * Two-dimensional, so toString reports only the outer length, which is the number of
     * sub-arrays.
     */
    private byte[][] reserveArea;//保留区域
    /**
     * Raw bytes as supplied; no copy is taken, so later changes by the caller show through
     * getPhoto.
     */
    private byte[] photo;//照片
    private byte[] finger;//指纹

    public String getName() {
        return name;
    }

    /**
     * Example: setName("  Li  ") stores "Li", and a later setName(null) leaves "Li" in place.
     */
    public void setName(String name) {
        if (name != null) {
            this.name = name.trim();
        }
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        if (sex != null) {
            this.sex = sex.trim();
        }
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        if (nation != null) {
            this.nation = nation.trim();
        }
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        if (birth != null) {
            this.birth = birth.trim();
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        if (address != null) {
            this.address = address.trim();
        }
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        if (cardNum != null) {
            this.cardNum = cardNum.trim();
        }
    }

    public String getSignOrgan() {
        return signOrgan;
    }

    public void setSignOrgan(String signOrgan) {
        if (signOrgan != null) {
            this.signOrgan = signOrgan.trim();
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        if (startTime != null) {
            this.startTime = startTime.trim();
        }
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        if (endTime != null) {
            this.endTime = endTime.trim();
        }
    }

    public String getNewAddress() {
        return newAddress;
    }

    public void setNewAddress(String newAddress) {
        if (newAddress != null) {
            this.newAddress = newAddress.trim();
        }
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * Unlike the String setters this accepts null, so passing null does clear the photo.
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public byte[] getFinger() {
        return finger;
    }

    public void setFinger(byte[] finger) {
        this.finger = finger;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        if (englishName != null) {
            this.englishName = englishName.trim();
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        if (version != null) {
            this.version = version.trim();
        }
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getSignNum() {
        return signNum;
    }

    public void setSignNum(String signNum) {
        if (signNum != null) {
            this.signNum = signNum.trim();
        }
    }

    public String getPassNum() {
        return passNum;
    }

    public void setPassNum(String passNum) {
        if (passNum != null) {
            this.passNum = passNum.trim();
        }
    }

    public byte[][] getReserveArea() {
        return reserveArea;
    }

    /**
     * Stores the outer array reference, so both the outer and the inner arrays stay shared with
     * the caller.
     */
    public void setReserveArea(byte[][] reserveArea) {
        this.reserveArea = reserveArea;
    }

    @Override
    public String toString() {
        // Array fields appear as a length or the word null instead of their bytes, and cardType is
        // quoted like the strings even though it is an int.
        return "CardInfo{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", birth='" + birth + '\'' +
                ", address='" + address + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", signOrgan='" + signOrgan + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", newAddress='" + newAddress + '\'' +
                ", englishName='" + englishName + '\'' +
                ", version='" + version + '\'' +
                ", cardType='" + cardType + '\'' +
                ", signNum='" + signNum + '\'' +
                ", passNum='" + passNum + '\'' +
                ", reserveArea.length=" + (reserveArea == null ? "null" : reserveArea.length) +
                ", photo.length=" + (photo == null ? "null" : photo.length) +
                ", finger.length=" + (finger == null ? "null" : finger.length) +
                '}';
    }
}
