package s3;

/**
 * Text measures of the onboarding faces (0 body, 1 label, 2 brand), supplied by the screen that
 * lays out with its own fonts.
 */
public interface OnboardingMetrics {
    int width(int face, String text);

    int height(int face);
}
