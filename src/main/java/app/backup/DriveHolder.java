package app.backup;

/**
 * Holder whose single field is assigned after construction.
 */
public final class DriveHolder {
    public d.c.b.a.a.u.c client;
}
