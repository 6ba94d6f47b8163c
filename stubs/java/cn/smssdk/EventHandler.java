// Stand-in for SMSSDK EventHandler: registered with SMSSDK.registerEventHandler, told about each event.
package cn.smssdk;

public class EventHandler {

	/** event 2 = code sent, 3 = code submitted; result -1 = success, 0 = failure (data is then a Throwable). */
	public void afterEvent(int event, int result, Object data) {
	}
}
