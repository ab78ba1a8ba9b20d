package talrinex.android.sdk.push;

import com.google.mgson.reflect.TypeToken;

import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.model.PagedResult;

/**
 * The type of the cached games list (the "gameslist" file).
 */
public final class GameListJsonType extends TypeToken<PagedResult<GameInfo>> {
	public GameListJsonType() {
	}
}
