/*
 * Finds Home Center systems on the LAN by UDP broadcast and lists them with connect, disconnect
 * and auto-connect controls. onCreateView starts a UdpSearchTask on its own thread, which loops
 * sending a probe and reading "ACK" replies until it is stopped. Each parsed reply and the end of
 * each round are posted back to the UI thread, where addOrUpdateServer merges the reply into
 * servers and refreshEmptyState redraws the adapter. onPause stops the loop, and onResume restarts
 * it while the fragment is visible. When the main activity is not searching by UDP, setupViews
 * swaps servers for the activity's savedServers list.
 */
package com.ralmefen.tablet.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.hc_wizard.connection.finder.LanDiscovery;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.power.ViewUtils;
import com.ralmefen.tablet.settings.SettingsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ServerListFragment extends BaseFragment {

    /**
     * Only one live task is kept: startSearch replaces it only when it is null or stopped.
     */
    protected UdpSearchTask searchTask;
    public List<HcSystem> servers = new ArrayList<>();
    protected ViewGroup noServersLayout;
    private ListView serverListView;
    private ServerListAdapter serverAdapter;
    protected ViewGroup rootView;
    private ProgressDialog progressDialog;
    private String searchingText = "";
    private SettingsDialog serverListener;

    /**
     * For matching serials, a differing remote flag sets the local flag to true, so the local flag
     * ends up as local OR remote: false with true gives true, true with false stays true, and
     * false with false stays false. A null list makes this do nothing.
     */
    protected static void mergeRemoteFlags(List<HcSystem> localServers,
            List<HcSystem> remoteServers) {
        if (localServers == null || remoteServers == null)
            return;
        for (int i = 0; i < localServers.size(); i++) {
            HcSystem ls = localServers.get(i);
            for (int x = 0; x < remoteServers.size(); x++) {
                HcSystem rs = remoteServers.get(x);
                if (ls.getHcSerial().equals(rs.getHcSerial())) {
                    if (rs.isInRemote() != ls.isInRemote())
                        ls.setInRemote(true);
                }
            }
        }
    }

    /**
     * Every new server is processed, with no early exit; the result is true if at least one server
     * was appended or had its IP changed.
     */
    public static boolean addAllServers(List<HcSystem> servers, List<HcSystem> newServers) {
        boolean result = false;
        for (int i = 0; i < newServers.size(); i++) {
            if (addOrUpdateServer(servers, newServers.get(i)))
                result = true;
        }
        return result;
    }

    public class UdpSearchTask implements Runnable {
        /**
         * This is volatile because onPause calls stop on the UI thread while run reads the flag on
         * the search thread.
         */
        private volatile boolean stopped = false;

        public UdpSearchTask(boolean realSearchOnlyIfMainFragmentSearch) {
            // Only a true argument shows the indeterminate, non-cancelable searching dialog;
            // startSearch passes false.
            if (realSearchOnlyIfMainFragmentSearch) {
                progressDialog = ProgressDialog.show(getActivity(), "", searchingText, true, false);
            }
        }

        public void stop() {
            stopped = true;
        }

        public boolean isStopped() {
            return stopped;
        }

        @Override
        public void run() {
            // Each pass broadcasts once and reads replies until the socket times out or fails;
            // only stop ends the loop, so the broadcast repeats round after round.
            while (!stopped) {
                try {
                    receiveUdpResponses();
                } catch (SocketTimeoutException e) {
                    // No further answer within the timeout; broadcast again
                } catch (SocketException e) {
                    // After socket or I/O errors, including an unresolved probe address, the pause
                    // keeps the loop from spinning; a timeout needs no pause because the socket
                    // has already waited 750 ms.
                    sleepBeforeRetry();
                } catch (IOException e) {
                    sleepBeforeRetry();
                }
                // This runs after every round, so the searching dialog is dismissed and the
                // empty-state message is re-evaluated once the first round ends.
                updateUiAfterSearch();
            }
        }

        private void sleepBeforeRetry() {
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                BaseApplication.logException(e);
            }
        }
    }

    public class ServerListAdapter extends ArrayAdapter<HcSystem> {
        List<HcSystem> servers = null;
        private String autoConnectName = "nope";
        private final Context context;
        private final boolean autoConnectEnabled;

        public ServerListAdapter(Context context, List<HcSystem> values,
                boolean autoConnectEnabled) {
            super(context, R.layout.server_item, values);
            servers = values;
            this.context = context;
            this.autoConnectEnabled = autoConnectEnabled;
            autoConnectName = services.getAutoConnectName();
        }

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Recycled rows skip inflation; every view below is set again on each call, so nothing
            // from the row's previous server remains.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.server_item, parent, false);
            }
            final HcSystem hcSystem = servers.get(position);
            // Any "/" is stripped before display; an empty result hides the address field and
            // later counts toward the remote-only icon.
            final String ip = servers.get(position).getHcIp().replace("/", "");
            TextView address = (TextView) rowView.findViewById(R.id.server_address);
            if (ip != null && !ip.equals("")) {
                address.setVisibility(View.VISIBLE);
                address.setText(ip);
            } else
                address.setVisibility(View.GONE);
            TextView name = (TextView) rowView.findViewById(R.id.server_name);
            name.setText(hcSystem.getNameOrSerial());
            Button connectButton = (Button) rowView.findViewById(R.id.server_connect_button);
            // isConnected needs both a live connection and a matching serial, so only the active
            // system's row offers disconnect, and only a ManageServersFragment acts on that click.
            if (isConnected(hcSystem)) {
                connectButton.setBackgroundResource(R.drawable.button_noconnection);
                connectButton.setText(R.string.disconnect);
                connectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.HC,
                                Analytics.AnalyticsAction.CLICK_DISCONECT, "");
                        if (ServerListFragment.this instanceof ManageServersFragment) {
                            ((ManageServersFragment) ServerListFragment.this).disconnect();
                        }
                    }
                });
            } else {
                connectButton.setBackgroundResource(R.drawable.button_choose_hc_or_connect);
                connectButton.setText(R.string.connect);
                connectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.logCustom("HcSystem connect", "click");
                        // A StartFragment hands the system to onServerConnect; any other fragment
                        // changes the stored selection and then restarts the app.
                        if (ServerListFragment.this instanceof StartFragment) {
                            BaseApplication.logCustom("HcSystem connect", "Start Fragment "
                                    + String.valueOf(servers.get(position)));
                            HcSystem hcSystem = servers.get(position);
                            ((StartFragment) ServerListFragment.this).onServerConnect(hcSystem);
                        } else {
                            BaseApplication.logCustom("HcSystem connect", "NOT start fragment");
                            // When searching by UDP, only the active system's IP is replaced with
                            // this row's; otherwise the row's system is selected by serialized
                            // name and marked as in remote.
                            if (getMainActivity().searchByUdp) {
                                BaseApplication.logCustom("HcSystem connect", "findServersByUDP");
                                HcSystemManager.getActiveHcSystem().setHcIp(
                                        servers.get(position).getHcIp());
                            } else {
                                BaseApplication.logCustom("HcSystem connect", "NOT findServersByUDP");
                                HcSystem hcSys = servers.get(position);
                                HcSystemManager.getInstance()
                                        .selectHcSystem(hcSys.getSerializedName());
                                hcSys.setInRemote(true);
                            }
                            ViewUtils.restartApp(getActivity());
                        }
                    }
                });
            }

            // A row tap selects the system only when auto-connect is enabled and the fragment is a
            // ManageServersFragment; the adapter built in setupViews has auto-connect disabled.
            if (autoConnectEnabled) {
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ServerListFragment.this instanceof ManageServersFragment) {
                            HcSystem hcSystem = servers.get(position);
                            ((ManageServersFragment) ServerListFragment.this).onServerSelected(hcSystem);
                        }
                    }
                });
            }

            ImageView imgServerIcon = (ImageView) rowView.findViewById(R.id.server_icon);
            // No address plus current remote access gives the remote icon, an address plus remote
            // access gives the LAN-and-remote icon, and anything else gives the LAN icon.
            if (isRemoteOnly(ip, hcSystem))
                imgServerIcon.setImageResource(R.drawable.remote_icon_status);
            else if (isLocalRemote(hcSystem, ip))
                imgServerIcon.setImageResource(R.drawable.lan_remote_icon);
            else
                imgServerIcon.setImageResource(R.drawable.lan_icon);

            final ImageView imgServerSelected = (ImageView) rowView
                    .findViewById(R.id.server_auto_connect);
            final ViewGroup containerServerSelected = (ViewGroup) rowView
                    .findViewById(R.id.serverAutoConnectContainer);
            if (!autoConnectEnabled) {
                containerServerSelected.setVisibility(View.GONE);
            } else {
                BaseApplication.logDebug("autoconnectServerName: " + autoConnectName);
                containerServerSelected.setVisibility(View.VISIBLE);
                // The radio state comes from each system's own auto-connect flag, not from
                // autoConnectName.
                if (hcSystem.isInAutoconnect()) {
                    imgServerSelected.setImageResource(R.drawable.radio_check);
                } else {
                    imgServerSelected.setImageResource(R.drawable.radio_empty);
                }
                containerServerSelected.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgServerSelected.setImageResource(R.drawable.checkbox1);
                        BaseApplication.logCustom("HcSystem click autoconnect", hcSystem.toString());
                        // The choice is stored through HcSystemManager, and notifyDataSetChanged
                        // redraws every row so each radio is read again from its system's flag.
                        HcSystemManager.getInstance().setAutoConnect(hcSystem.getSerializedName());
                        autoConnectName = hcSystem.getSerializedName();
                        notifyDataSetChanged();
                    }
                });
            }
            return rowView;
        }

        private boolean isRemoteOnly(final String ip, final HcSystem hcSystem) {
            return (ip == null || ip.equals("")) && hcSystem.isInCurrentRemoteAccess();
        }

        private boolean isLocalRemote(final HcSystem hcSystem, final String ip) {
            return !isRemoteOnly(ip, hcSystem) && hcSystem.isInCurrentRemoteAccess();
        }
    }

    public void setServerListener(SettingsDialog listener) {
        this.serverListener = listener;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return callDefaultAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A kept rootView is returned unchanged when the view is recreated, so the list and
        // adapter survive and no second setup runs; onResume restarts the search instead.
        if (rootView != null)
            return rootView;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_choose_server, container, false);
        // The search starts before setupViews, but its results reach the views only through
        // rootView.post, which runs on the UI thread after this method has returned.
        startSearch();
        setupViews();
        return rootView;
    }

    public void startSearch() {
        // A call while a search is running does nothing, which keeps onResume from starting a
        // second thread.
        if (searchTask == null || searchTask.isStopped()) {
            searchTask = new UdpSearchTask(false);
            new Thread(searchTask).start();
        }
    }

    protected void setupViews() {
        searchingText = getString(R.string.searching);
        noServersLayout = (ViewGroup) rootView.findViewById(R.id.noServersFoundLayout);
        serverListView = (ListView) rootView.findViewById(R.id.chooseServerListView);
        rootView.findViewById(R.id.startAddServerButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerListFragment.this instanceof StartFragment) {
                    Analytics.getInstance().trackScreen("Settings (Home Center add)");
                    ((StartFragment) ServerListFragment.this).showAddHc();
                }
            }
        });
        if (serverAdapter == null) {
            serverAdapter = new ServerListAdapter(getActivity(), servers, false);
            serverListView.setAdapter(serverAdapter);
        }
        // With UDP search, the discovered list stays and the empty message is hidden. Otherwise
        // servers points at the main activity's savedServers and a new adapter wraps it, so later
        // discoveries are merged into that saved list.
        if (getMainActivity().searchByUdp) {
            serverAdapter.notifyDataSetChanged();
            noServersLayout.setVisibility(View.GONE);
        } else {
            servers = getMainActivity().savedServers;
            serverAdapter = new ServerListAdapter(getActivity(), servers, false);
            serverListView.setAdapter(serverAdapter);
            refreshEmptyState();
        }
    }

    public void refreshEmptyState() {
        if (serverAdapter == null)
            return;
        serverAdapter.notifyDataSetChanged();
        // The "no servers" layout appears only when the list is empty and no searching dialog is
        // showing, so it stays hidden while that dialog is up.
        if (serverAdapter.getCount() == 0
                && (progressDialog == null || !progressDialog.isShowing())) {
            noServersLayout.setVisibility(View.VISIBLE);
        } else {
            noServersLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping only sets the flag; the search thread ends once its current round returns.
        if (searchTask != null)
            searchTask.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        restartSearchIfVisible();
    }

    private void restartSearchIfVisible() {
        // Only a visible fragment restarts the search, so a hidden one stays idle after resume.
        if (isVisible()) {
            startSearch();
        }
    }

    @Override
    protected int getTitleText() {
        return 0;
    }

    @Override
    public String getAnalyticsName() {
        return "Settings" + " (Home Center list)";
    }

    private boolean isConnected(HcSystem hcSystem) {
        return getMainActivity().isConnectedToHc()
                && HcSystemManager.getActiveHcSystem().getHcSerial()
                        .equals(hcSystem.getHcSerial());
    }

    private void updateUiAfterSearch() {
        // run executes on the search thread, so the empty-state refresh and the dialog dismissal
        // are posted to the UI thread, where any exception is caught and dropped.
        rootView.post(new Runnable() {
            public void run() {
                try {
                    refreshEmptyState();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        UiUtils.dismissDialog(progressDialog);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void receiveUdpResponses() throws IOException {
        // Each round uses a new socket with broadcast enabled and a 750 ms receive timeout, and
        // the finally block closes it whatever ends the round.
        DatagramSocket socket = createSocket();
        try {
            DatagramPacket probe = buildBroadcastPacket("RALMEFEN");
            // An unresolved probe address becomes an UnknownHostException, which is an
            // IOException, so run pauses and tries again.
            if (probe.getAddress() == null)
                throw new UnknownHostException("Discovery address not resolved");
            socket.send(probe);
            DatagramPacket response = createReceivePacket();
            while (!socket.isClosed()) {
                // receive shrinks the packet length to the last datagram's size, so it is reset to
                // the full 256-byte buffer each time; without this, a longer reply after a short
                // one would be cut.
                response.setLength(response.getData().length);
                socket.receive(response);
                // A zero-length datagram ends the round early; otherwise the loop ends only when
                // receive times out or fails, since the socket is closed only in finally.
                if (response.getLength() == 0)
                    break;
                String data = new String(response.getData(), response.getOffset(),
                        response.getLength(), "UTF-8");
                if (!isAckMessage(data))
                    continue;
                // A reply must split on whitespace into exactly three tokens whose second starts
                // with "HC" in any case. For "ACK HC0001 x", the system is created from the
                // sender's address without "/" and the token "HC0001".
                String[] msg = data.split("\\s+");
                if (isHcResponse(msg)) {
                    HcSystem server = HcSystemFactory.getInstance().create(
                            response.getAddress().toString().replace("/", ""), msg[1]);
                    addDiscoveredServer(server);
                }
            }
        } finally {
            socket.close();
        }
    }

    private DatagramSocket createSocket() throws SocketException {
        DatagramSocket c = new DatagramSocket();
        c.setBroadcast(true);
        c.setSoTimeout(750);
        return c;
    }

    private DatagramPacket buildBroadcastPacket(String serverProbeMessage)
            throws UnsupportedEncodingException {
        InetAddress broadcastAddress = null;
        // the probe goes to the broadcast address unless the discovery setting names another one
        String address = System.getProperty(LanDiscovery.ADDRESS_PROPERTY, "255.255.255.255:44444");
        int colon = address.lastIndexOf(':');
        try {
            broadcastAddress = InetAddress.getByName(address.substring(0, colon));
        } catch (UnknownHostException e) {
            // A failed lookup is only logged and leaves the address null, which
            // receiveUdpResponses checks before sending.
            BaseApplication.logException(e);
        }
        // The length is the string's char count, which equals its byte count in US-ASCII.
        DatagramPacket sendPacket = new DatagramPacket(serverProbeMessage.getBytes("US-ASCII"),
                serverProbeMessage.length() // Convert to US-ASCII
                                            // encoded
                                            // byte array
                , broadcastAddress, Integer.parseInt(address.substring(colon + 1)));
        return sendPacket;
    }

    private DatagramPacket createReceivePacket() {
        byte[] data = new byte[256];
        DatagramPacket res = new DatagramPacket(data, data.length);
        return res;
    }

    private boolean isAckMessage(String data) {
        return data.startsWith("ACK");
    }

    private boolean isHcResponse(String[] msg) {
        return msg.length == 3 && msg[1].substring(0, 2).equalsIgnoreCase("HC");
    }

    private void addDiscoveredServer(final HcSystem server) {
        rootView.post(new Runnable() {
            public void run() {
                // This runs on the UI thread, so servers changes only on the thread where getView
                // reads it; the adapter is refreshed only when a server was appended or given a
                // new address.
                if (addOrUpdateServer(servers, server))
                    refreshEmptyState();
                // A ManageServersFragment also gets the new address copied into its saved servers.
                if (ServerListFragment.this instanceof ManageServersFragment) {
                    updateServerIp(
                            ((ManageServersFragment) ServerListFragment.this).savedServers,
                            server);
                }
            }
        });
    }

    public static boolean addOrUpdateServer(List<HcSystem> servers, HcSystem newServer) {
        boolean added = false;
        boolean updated = false;
        for (int i = 0; i < servers.size(); i++) {
            HcSystem old = servers.get(i);
            if (newServer.getNameOrSerial().equals(old.getNameOrSerial())) {
                added = true;
                if (hasDifferentIp(newServer, old)) {
                    old.setHcIp(newServer.getHcIp());
                    updated = true;
                }
            }
            if (newServer.getHcIp().equals(old.getHcIp()) && !newServer.getHcIp().equals(""))
                added = true;
        }
        if (!added) {
            servers.add(newServer);
            return true;
        } else if (updated) {
            return true;
        }
        return false;
    }

    protected void updateServerIp(List<HcSystem> servers, HcSystem newData) {
        for (int i = 0; i < servers.size(); i++) {
            HcSystem old = servers.get(i);
            if (newData.equals(old) && hasDifferentIp(newData, old)) {
                // Entries where the user redirects ports keep their stored IP; matching uses
                // HcSystem.equals rather than name or serial.
                if (!old.isUserRedirectingPorts()) {
                    old.setHcIp(newData.getHcIp());
                    // notifyIpUpdated casts this to ManageServersFragment, which holds because
                    // addDiscoveredServer calls this method only for that type.
                    notifyIpUpdated(newData);
                }
            }
        }
    }

    private static boolean hasDifferentIp(HcSystem serverA, HcSystem serverB) {
        return !serverA.getHcIp().equals(serverB.getHcIp());
    }

    private void notifyIpUpdated(HcSystem server) {
        String alertMsg = getActivity().getString(R.string.address_ip_was_updated);
        BaseApplication.getInstance().showToast(server.getNameOrSerial() + alertMsg).show();
        ((ManageServersFragment) this).adapter.notifyDataSetChanged();
    }
}
