/*
 * Describes one country or region: its area code, region code, Chinese, English and translated
 * names, and domain, port and schema strings. As an IndexableEntity, its index text is the display
 * name chosen for the current app language.
 */
package com.solrerel.voice.entity;

import android.text.TextUtils;

import com.solrerel.voice.util.AppUtils;

import unnamed.IndexableEntity;

public class CountryCode implements IndexableEntity {

    private String areaCode;
    private String domain;
    private String nameCn;
    private String nameEn;

    private String regionCode;
    private String port;
    private String schema;
    private String name_translation;

    public String getAreaCode() {
        return areaCode;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String getFieldIndexBy() {
        // The language string is tested by substring, English first. "en-US" gives nameEn and
        // "zh-CN" gives nameCn. Any other language gives name_translation, falling back to nameEn
        // when that is null or empty.
        String language = AppUtils.getLanguage();
        if (language.contains("en")) {
            return nameEn;
        }
        if (language.contains("zh")) {
            return nameCn;
        }
        if (TextUtils.isEmpty(name_translation))
            return nameEn;
        else
            return name_translation;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getName_translation() {
        // Same fallback as the last step of getFieldIndexBy, but without the language check.
        if (TextUtils.isEmpty(name_translation))
            return nameEn;
        else
            return name_translation;
    }

    public String getPort() {
        return port;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getSchema() {
        return schema;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The index text is always computed from the language in getFieldIndexBy, so values passed to
     * this setter and the next are ignored.
     */
    @Override
    public void setFieldIndexBy(String fieldIndexBy) {
    }

    @Override
    public void setFieldPinyinIndexBy(String fieldIndexBy) {
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setName_translation(String name_translation) {
        this.name_translation = name_translation;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
