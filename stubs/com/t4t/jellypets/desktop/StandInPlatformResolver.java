/*
 * Answers the game's platform calls on the desktop. Ad, market and lifecycle calls only print a
 * tagged line, and exit also closes the app. A score or login click sets an in-memory signed-in
 * flag, and each mode keeps its highest submitted score for this run. Player info, the score list
 * and the position come from the current mode's best.
 */
package com.t4t.jellypets.desktop;

import com.badlogic.gdx.Gdx;
import com.t4t.jellypets.GameProperty;
import com.t4t.jellypets.PlatformResolver;
import com.t4t.jellypets.swarm.SwarmUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN, not the real services: the desktop's PlatformResolver in place of the phone's ad
 * network, app market and Swarm leaderboard with its sign-in, which are not rebuilt. Ad, market
 * and lifecycle calls only print a line; sign-in is a flag, and each mode's best score is kept in
 * memory for this run.
 */
public class StandInPlatformResolver implements PlatformResolver {

    protected final Map<Integer, Integer> bestScores = new HashMap<Integer, Integer>();
    protected boolean signedIn;

    protected void print(String line) {
        System.out.println("[platform] " + line);
    }

    @Override public void initaializeAds() { print("initaializeAds"); }
    @Override public void rateUs() { print("rateUs"); }
    @Override public void onMoreAppsClick() { print("onMoreAppsClick"); }
    @Override public void stop() { print("stop"); }
    @Override public void showBannerAds() { print("showBannerAds"); }
    @Override public void showFullPageAds() { print("showFullPageAds"); }
    @Override public void showAdsOnExit() { print("showAdsOnExit"); }
    @Override public void resume() { print("resume"); }
    @Override public void pause() { print("pause"); }
    @Override public void destroy() { print("destroy"); }
    @Override public void loadSwarmAtInitial() { print("loadSwarmAtInitial"); }
    @Override public void loadLeaderBoardAtFirstLogin() { print("loadLeaderBoardAtFirstLogin"); }
    @Override public void initLeaderScoreboard(int gameMode) { print("initLeaderScoreboard " + gameMode); }
    @Override public void setUserPosition(int gameMode) { print("setUserPosition " + gameMode); }

    @Override
    public void onExitClick() {
        print("onExitClick");
        Gdx.app.exit();
    }

    @Override
    public void onScoreClick() {
        print("onScoreClick");
        signIn();
    }

    @Override
    public void showSwarmLoginPage() {
        print("showSwarmLoginPage");
        signIn();
    }

    private void signIn() {
        signedIn = true;
        print("signed in as " + System.getProperty("user.name") + ", best scores by mode: " + bestScores);
    }

    @Override
    public boolean isSwarmLogin() {
        return signedIn;
    }

    @Override
    public void setScore(int gameMode, int score) {
        print("setScore " + gameMode + " " + score);
        keepBest(gameMode, score);
    }

    @Override
    public void submitSwarmScore(int gameMode, int score) {
        print("submitSwarmScore " + gameMode + " " + score);
        keepBest(gameMode, score);
    }

    private void keepBest(int gameMode, int score) {
        Integer best = bestScores.get(gameMode);
        if (best == null || best < score) {
            bestScores.put(gameMode, score);
        }
    }

    @Override
    public SwarmUserInfo getPlayerInformation() {
        Integer best = bestScores.get(GameProperty.getInstance().getCurrentGameMode());
        if (best == null) {
            return null;
        }
        SwarmUserInfo info = new SwarmUserInfo();
        info._rank = 1;
        info._score = best;
        info._username = System.getProperty("user.name");
        return info;
    }

    @Override
    public void setScoreList(HashMap<Integer, SwarmUserInfo> list, int page) {
        SwarmUserInfo info = getPlayerInformation();
        if (info != null) {
            list.put(0, info);
        }
    }

    @Override
    public int getUserPosition() {
        return getPlayerInformation() == null ? 0 : 1;
    }
}
