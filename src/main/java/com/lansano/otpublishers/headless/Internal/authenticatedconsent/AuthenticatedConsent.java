/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.lansano.otpublishers.headless.Internal.authenticatedconsent;

public final class AuthenticatedConsent {
}
