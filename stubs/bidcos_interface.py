#!/usr/bin/env python3
"""Stand-in for the BidCos interface process (the radio interface of the devices): XML-RPC init,
listDevices, getValue, setValue over the devices of a JSON file.
Usage: bidcos_interface.py PORT [DEVICES_JSON]  (port 0: a free one, printed at start)"""
import json, os, sys, threading
from xmlrpc.client import ServerProxy
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'bidcos_devices.json')
with open(path) as f:
    devices = json.load(f)
descriptions, values, callbacks = [], {}, {}
for address, device in devices.items():
    children = [address + ':' + n for n in device['channels']]
    descriptions.append(dict(ADDRESS=address, TYPE=device['type'], PARENT='', PARENT_TYPE='', CHILDREN=children,
                             PARAMSETS=['MASTER'], VERSION=1))
    for child, channel in zip(children, device['channels'].values()):
        descriptions.append(dict(ADDRESS=child, TYPE=channel['type'], PARENT=address, PARENT_TYPE=device['type'],
                                 CHILDREN=[], PARAMSETS=['MASTER', 'VALUES'], VERSION=1))
        values[child] = dict(channel['values'])


def later(call, *args):
    threading.Thread(target=call, args=args).start()


def sync(url, interface_id):
    proxy = ServerProxy(url, allow_none=True)
    known = {d['ADDRESS'] for d in proxy.listDevices(interface_id)}
    lacking = [d for d in descriptions if d['ADDRESS'] not in known]
    if lacking:
        proxy.newDevices(interface_id, lacking)


class Interface:
    def _dispatch(self, method, params):
        print(method, *params, flush=True)
        return getattr(self, method)(*params)

    def init(self, url, interface_id=''):
        if interface_id:
            callbacks[interface_id] = url
            later(sync, url, interface_id)
        else:
            for key in [k for k, v in callbacks.items() if v == url]:
                del callbacks[key]
        return ''

    def listDevices(self):
        return descriptions

    def getValue(self, address, key):
        return values[address][key]

    def setValue(self, address, key, value):
        values[address][key] = value
        for interface_id, url in callbacks.items():
            later(lambda u, i: ServerProxy(u, allow_none=True).event(i, address, key, value), url, interface_id)
        return ''


class ClosingHandler(SimpleXMLRPCRequestHandler):
    """Says that the connection closes after each answer, so a client does not reuse it."""
    def end_headers(self):
        self.send_header('Connection', 'close')
        super().end_headers()


server = SimpleXMLRPCServer(('127.0.0.1', int(sys.argv[1])), requestHandler=ClosingHandler, logRequests=False, allow_none=True)
server.register_instance(Interface())
print('listening on', server.server_address[1], flush=True)
server.serve_forever()
