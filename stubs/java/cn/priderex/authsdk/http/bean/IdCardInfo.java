package cn.priderex.authsdk.http.bean;

/**
 * Stands in for the Priderex auth SDK's recognised ID card (front: name, sex, folk, birthday,
 * address, number; back: authority and validity).
 */
public class IdCardInfo {
    private String name;
    private String sex;
    private String folk;
    private String birthday;
    private String address;
    private String idCard;
    private String authority;
    private String validateFrom;
    private String validateTo;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getFolk() { return folk; }
    public void setFolk(String folk) { this.folk = folk; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public String getAuthority() { return authority; }
    public void setAuthority(String authority) { this.authority = authority; }
    public String getValidateFrom() { return validateFrom; }
    public void setValidateFrom(String validateFrom) { this.validateFrom = validateFrom; }
    public String getValidateTo() { return validateTo; }
    public void setValidateTo(String validateTo) { this.validateTo = validateTo; }
}
