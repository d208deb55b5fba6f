package app.history3;

public final class StartUpdatesAction extends m.r.b.f implements m.r.a.a<m.l_2> {
	public final GoogleLocationClient owner;

	public StartUpdatesAction(GoogleLocationClient owner) {
		super(0);
		this.owner = owner;
	}

	@Override
	public Object a() {
		// Invoked once the settings are satisfied, and starts location updates on the owner.
		GoogleLocationClient.updateLocation(owner, true);
		return  m.l_2.a;
	}
}
