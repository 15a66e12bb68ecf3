/*
 * Maps integer movie type codes to raw video resources, falling back to UNKNOWN (code 0, resource
 * 0) for any code with no entry.
 */
package com.renralia.joshige.ouji2.util;

import com.renralia.joshige.ouji2.R;

public enum MovieType {
    UNKNOWN(0, 0),
    OPENING_MOVIE(1, R.raw.opmv)
    ;

    private final int type;
    private final int movieResourceId;

    private MovieType(int type, int movieResourceId) {
        this.type = type;
        this.movieResourceId = movieResourceId;
    }

    /**
     * Linear scan of values(); e.g. toEnum(1) gives OPENING_MOVIE and toEnum(7) gives UNKNOWN.
     */
    private static final MovieType toEnum(int type){
        for(MovieType val: values()){
            if (val.type == type) {
                return val;
            }
        }
        return UNKNOWN;
    }

    public int typeId() {
        return this.type;
    }

    public int resourceId() {
        return this.movieResourceId;
    }

    public static final boolean checkMovieType(int type) {
        return checkType(type);
    }

    public static final int getTypeId(int type) {
        return toEnum(type).typeId();
    }

    public static final int getMovieResourceId(int type) {
        return toEnum(type).resourceId();
    }

    /**
     * Only checks that the code is positive, not that a constant exists, so 7 passes here yet maps
     * to resource 0.
     */
    private static final boolean checkType(int type) {
        if (0 < type) {
            return true;
        }

        return false;
    }

}
