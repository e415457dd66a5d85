/* Stand-in for the maker's install-record source (not served by any registry): what one installed app reports. */
package core.install;

public interface InstallCallback {
    String packageName();

    int priority();

    int installType();

    long installTime();

    int idCount();

    int idAt(int index);
}
