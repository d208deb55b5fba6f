/*
 * Wraps owner.updateLocation(true) as a no-argument Kotlin function returning Unit, for use where
 * a callback is expected.
 */
package app.history3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StartUpdatesAction extends Lambda<Unit> implements Function0<Unit> {
	public final GoogleLocationClient owner;

	public StartUpdatesAction(GoogleLocationClient owner) {
		super(0);
		this.owner = owner;
	}

	@Override
	public Unit invoke() {
		owner.updateLocation(true);
		return  Unit.INSTANCE;
	}
}
