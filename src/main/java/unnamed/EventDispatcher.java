/*
 * Translates stream event codes into the CoreEventListener's codes: 1, 2, 3 and 5 pass through, 8
 * becomes 6, 10 becomes 8, 11 becomes 9 and 13 becomes 10; other codes are dropped.
 */
package unnamed;

public final class EventDispatcher implements EventSink {
	private CoreEventListener listener;

	public EventDispatcher(CoreEventListener coreeventlistener) {
		listener = coreeventlistener;
	}

	public final void onEvent(int i, Object obj) {
		switch (i) {
		case 9:
			try {
				CopyableTable transaction = (CopyableTable) obj;
				// Code 9 clears core.retrycnt before forwarding as 7, so a later retry of this
				// transaction counts from 0 again.
				transaction.remove("core.retrycnt");
			} catch (Exception exception) {
			}
			listener.onEvent(obj, 7);
			return;

		case 1:
			listener.onEvent(obj, 1);
			return;

		case 2:
			listener.onEvent(obj, 2);
			return;

		case 3:
			listener.onEvent(obj, 3);
			return;

		case 5:
			listener.onEvent(obj, 5);
			return;

		case 8:
			listener.onEvent(obj, 6);
			return;

		case 10:
			listener.onEvent(obj, 8);
			return;

		case 11:
			listener.onEvent(obj, 9);
			return;

		case 13:
			listener.onEvent(obj, 10);
			return;

		case 4:
		case 6:
		case 7:
		case 12:
		default:
			return;
		}
	}
}
