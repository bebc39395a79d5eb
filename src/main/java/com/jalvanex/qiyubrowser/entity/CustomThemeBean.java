/*
 * Describes one theme. Each constructor fixes the type: the default is Colorful with a dark grey
 * color, Color takes a caller-given color, and Pic takes an image name with a partly transparent
 * black (alpha 0x70). Only getters are public, so the type and names cannot change after
 * construction.
 */
package com.jalvanex.qiyubrowser.entity;

public class CustomThemeBean {
    public enum ThemeType {
        Colorful,
        Color,
        Pic
    }

    private ThemeType themeType;
    private String themeName;
    private String imageName;
    /**
     * Package-private, so classes in this package can change it directly, unlike the other fields.
     */
    int Color;

    public CustomThemeBean() {
        themeType = ThemeType.Colorful;
        themeName = "defaultColoful";
        Color = 0xff4c4c4c;
    }

    public CustomThemeBean(String themeName, int color) {
        themeType = ThemeType.Color;
        this.themeName = themeName;
        Color = color;
    }

    /**
     * imageName is set only here; for the other two types it stays null.
     */
    public CustomThemeBean(String themeName, String imageName) {
        themeType = ThemeType.Pic;
        Color = 0x70000000;
        this.themeName = themeName;
        this.imageName = imageName;

    }


    public int getColor() {
        return Color;
    }

    public String getImageName() {
        return imageName;
    }

    public String getThemeName() {
        return themeName;
    }

    public ThemeType getThemeType() {
        return themeType;
    }
}
