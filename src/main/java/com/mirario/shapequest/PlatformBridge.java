package com.mirario.shapequest;

/**
 * Platform services the shared game code calls into, such as puzzle generation, saving, links
 * and sharing, layout, purchases, ads and consent.
 */
public interface PlatformBridge
{
    /**
     * Each link method gives the store link when url is true and the share text when it is false.
     */
    String getWhenProLink(boolean url, String language);
    void generatePuzzle(String modeCode, String difficultyCode, String theme, int rows, int columns, int minLetter, int maxLetter, String colorId);
    void startGame();
    void exitApp();
    boolean isConsentRequired();
    
    boolean hasConsentService();
    boolean hasBottomInset();
    float getBottomInset();
    boolean hasTopPadding();
    float getScale();
    boolean isPortrait();
    boolean isLarge();
    void checkConsent();
    
    String getAppLink(boolean url, String language);
    String getWordSearchLink(boolean url, String language);
    String getCirclesLink(boolean url, String language);
    String getCalculatorLink(boolean url, String language);
    String getNumberSearchLink(boolean url, String language);
    String getCalculatorFullLink(boolean url, String language);
    String getWhenLink(boolean url, String language);
    String getPercentageLink(boolean url, String language);
    String getPercentageFullLink(boolean url, String language);
    
    String getNumberCrossLink(boolean url, String language);
    void share(String title, String text);
    
    boolean isConnected();
    boolean isPurchased();
    void loadGame();
    void hideBanner();
    boolean isRewardReady();
    boolean isAdsLoaded();
    void requestAd();
    void showRatingPrompt();
    boolean setConsent(int consent);
    
    String getMoreAppsUrl();
    int getNumApps();
    boolean isSaving();
    boolean isConsentUnknown();
    boolean isOffline();
    void saveGame();
    void resetStats();
}
