package webcore;

/**
 * How a RequestMatcher picks requests. DEFAULT: GET requests over http or https.
 */
public enum MatchMode {
    /**
     * RequestMatcher matches nothing in any other mode.
     */
    DEFAULT
}
