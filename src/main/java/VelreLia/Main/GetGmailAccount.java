/*
 * Declares an empty public class with no fields or methods.
 */
package VelreLia.Main;

public class GetGmailAccount {
}
