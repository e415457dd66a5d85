/* Stand-in for the maker's token builder (not served by any registry): the access-token text "code.signed.time". */
package common.builder;

import common.entity.TokenEntity;

public final class EntityBuilder {
    private EntityBuilder() {
    }

    public static String build(TokenEntity entity, int code, String signed, long time) {
        return code + "." + signed + "." + time;
    }
}
