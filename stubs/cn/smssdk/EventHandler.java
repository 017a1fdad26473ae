// Stand-in for SMSSDK's EventHandler: the app overrides afterEvent to hear how a send or a check ended.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
