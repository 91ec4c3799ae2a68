package s3;

/**
 * One character's Auto Combat progress lists in their stored form, filled by
 * {@link HostAutoConfigBackend#captureBlob} and read back by {@link HostAutoConfigBackend#applyBlob}.
 */
public final class CharAutoSettingsBlob {
}
