// Stand-in for SMSSDK EventHandler: registered with SMSSDK.registerEventHandler, told about each event.
package cn.smssdk;

public class EventHandler {

	/** event is one of SMSSDK's EVENT_ codes; result RESULT_COMPLETE or RESULT_ERROR (data is then a Throwable). */
	public void afterEvent(int event, int result, Object data) {
	}
}
