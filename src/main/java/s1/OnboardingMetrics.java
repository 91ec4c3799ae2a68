package s1;

/**
 * Text measures for the onboarding screens. Font 0 is the body face, 1 the bold face and 2 the
 * small face.
 */
public interface OnboardingMetrics {

    /** Width in pixels of text in the given font. */
    int width(int font, String text);

    /** Height in pixels of one line of the given font. */
    int height(int font);
}
