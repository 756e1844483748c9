package com.gallavio.client.ui;

import com.gallavio.client.services.Service;

import java.util.Vector;

/**
 * Lists the external services the user can connect.
 */
public interface MyConnectionsScreen extends Screen {

    void setMyConnections(Vector<Service> services);
}
