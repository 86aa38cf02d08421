/*
 * Callback that receives either a finished HTTP result or a failure.
 */
package bratelin.api.network;

import com.bratelin.base.HBException;

public interface APIDataListener {

	void onResult(HBHttpResult result);

	void onFailed(HBException e);

}
