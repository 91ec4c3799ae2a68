/*
 * Holds one captured appearance frame as four part ids and a width-by-height ARGB raster. Its
 * signature is derived from the parts alone, so the cache can detect appearance changes without
 * comparing pixels.
 */
package xyz.torravia.multi.ui.fleet.avatar;

/** One appearance frame captured at a game safe point. */
public final class AvatarCapture
{
	public final int headPart;
	public final int bodyPart;
	public final int legPart;
	public final int weaponPart;
	public final int width;
	public final int height;
	public final int[] argb;
	public final long signature;

	public AvatarCapture(final int headPart, final int bodyPart, final int legPart, final int weaponPart,
			final int width, final int height, final int[] argb)
	{
		// The width bound rejects sizes whose product would overflow int before argb.length is
		// compared; a 48x48 frame needs 2304 values.
		if (width < 1 || height < 1 || width > Integer.MAX_VALUE / height
				|| argb == null || argb.length != width * height)
		{
			throw new IllegalArgumentException("Kích thước ảnh đại diện không hợp lệ");
		}
		this.headPart = headPart;
		this.bodyPart = bodyPart;
		this.legPart = legPart;
		this.weaponPart = weaponPart;
		this.width = width;
		this.height = height;
		this.argb = argb;
		this.signature = AvatarSignature.of(headPart, bodyPart, legPart, weaponPart);
	}

}
