package su.obvaza.sco.http.dto;

/**
 * BOOLEAN is the only constant.
 */
public enum TypeUserRight {
    BOOLEAN
}
