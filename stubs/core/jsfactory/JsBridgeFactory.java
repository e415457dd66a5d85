/* Stand-in for the maker's JS bridge factory (not served by any registry): makes a bridge of the asked type. */
package core.jsfactory;

public final class JsBridgeFactory {
    private static final JsBridgeFactory INSTANCE = new JsBridgeFactory();

    private JsBridgeFactory() {
    }

    public static JsBridgeFactory getInstance() {
        return INSTANCE;
    }

    public <T> T create(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
