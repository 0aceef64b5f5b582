/*
 * Defines a contract where an implementation computes moves for a Request and reports the result
 * through a Response, which pushes each new string to its registered listeners. The nested classes
 * have package-private constructors, so only this package creates them.
 */
package ebs.util.request;

import java.util.ArrayList;
import java.util.List;

public interface Compute {
    void computeMoves(Request request, Response response);

    final class Request {
        Request() {
        }
    }

    final class Response {
        List<ResponseListener> listeners = new ArrayList<>();
        private String result = "";

        Response() {
        }

        /**
         * Every call notifies all listeners synchronously in registration order, even when the
         * value is unchanged.
         */
        public void set(String value) {
            this.result = value;
            notifyListeners();
        }

        public void addResponseListener(ResponseListener responseListener) {
            listeners.add(responseListener);
        }

        public void removeResponseListener(ResponseListener responseListener) {
            listeners.remove(responseListener);
        }

        private void notifyListeners() {
            for (ResponseListener listener : this.listeners) {
                listener.response(this);
            }
        }
    }

    interface ResponseListener {
        void response(Response response);
    }

}
