package com.mirario.shapequest;

/**
 * Platform services the shared game code calls into, such as translation, score submission,
 * settings, purchases, ads and consent.
 */
public interface PlatformBridge
{
    /**
     * The pro flag is passed to every translate method alongside the resource or scoreboard id.
     */
    String translateName(boolean pro, String scoreboardId);
    void submitScore(String id, String language, String mode, int score, int timeInSeconds, int numHints, int failedAttempts, String errorTiles);
    void startGame();
    void exitApp();
    boolean isLoggedIn();
    
    boolean isDarkTheme();
    boolean isSoundOn();
    float getVolume();
    boolean isMusicOn();
    float getScale();
    boolean isVibrateOn();
    boolean isNotificationsOn();
    void saveState();
    
    String translate(boolean pro, String resourceId);
    String translateTitle(boolean pro, String resourceId);
    String translateMessage(boolean pro, String resourceId);
    String translateButton(boolean pro, String resourceId);
    String translateHint(boolean pro, String resourceId);
    String translateScore(boolean pro, String resourceId);
    String translateTip(boolean pro, String resourceId);
    String translateTime(boolean pro, String resourceId);
    String translateStatus(boolean pro, String resourceId);
    
    String translateLabel(boolean pro, String resourceId);
    void storeValue(String key, String value);
    
    boolean isConnected();
    boolean isPurchased();
    void restorePurchases();
    void hideBanner();
    boolean isRewardReady();
    boolean isAdsLoaded();
    void showInterstitial();
    void showRatingPrompt();
    boolean isEnabled(int options);
    
    String getPlatformName();
    int getVersionCode();
    boolean isSaving();
    boolean isTutorialDone();
    boolean isOffline();
    void requestConsent();
    void resetStats();
}
