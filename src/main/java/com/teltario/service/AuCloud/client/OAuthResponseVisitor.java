/*
 * One overload per response kind; each accept picks its overload at compile time.
 */
package com.teltario.service.AuCloud.client;

public interface OAuthResponseVisitor {
    void visit(OAuthErrorResponse response);

    void visit(OAuthSuccessfulResponse response);
}
