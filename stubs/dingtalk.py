"""Stand-in for the DingTalk open API (oapi.dingtalk.com), which can't be reached here.
Run: python3 stubs/dingtalk.py [port]  (default 8090)."""
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'dingtalk.json'), encoding='utf-8') as f:
    DATA = json.load(f)
MOBILES = {u['mobile']: u['userid'] for u in DATA['users']}
TOKENS, CODES, MESSAGES = set(), {}, []
TICKET = secrets.token_hex(16)


def error(code, msg):
    return {'errcode': code, 'errmsg': msg}


def answer(path, p):
    if path == '/stub/authcode':
        code = secrets.token_hex(8)
        CODES[code] = p['userid']
        return {'errcode': 0, 'errmsg': 'ok', 'code': code}
    if path == '/stub/messages':
        return MESSAGES
    if path == '/gettoken':
        if (p.get('appkey'), p.get('appsecret')) != (DATA['appkey'], DATA['appsecret']):
            return error(40089, 'invalid appkey or appsecret')
        token = secrets.token_hex(16)
        TOKENS.add(token)
        return {'errcode': 0, 'errmsg': 'ok', 'access_token': token}
    if p.get('access_token') not in TOKENS:
        return error(40014, 'invalid access_token')
    if path == '/user/getuserinfo':
        if p.get('code') not in CODES:
            return error(40078, 'invalid or used code')
        return {'errcode': 0, 'errmsg': 'ok', 'userid': CODES.pop(p['code'])}
    if path == '/user/get_by_mobile':
        if p.get('mobile') not in MOBILES:
            return error(60121, 'user not found')
        return {'errcode': 0, 'errmsg': 'ok', 'userid': MOBILES[p['mobile']]}
    if path == '/get_jsapi_ticket':
        return {'errcode': 0, 'errmsg': 'ok', 'ticket': TICKET}
    if path == '/topapi/message/corpconversation/asyncsend_v2':
        msg = p.get('msg')
        MESSAGES.append({'agent_id': p.get('agent_id'), 'userid_list': p.get('userid_list', '').split(','),
                         'msg': json.loads(msg) if isinstance(msg, str) else msg})
        return {'errcode': 0, 'errmsg': 'ok', 'task_id': len(MESSAGES)}
    return error(404, 'no such api: ' + path)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self, body=b''):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query))
        if body.startswith(b'{'):
            params.update(json.loads(body))
        else:
            params.update(parse_qsl(body.decode()))
        reply = json.dumps(answer(url.path, params), ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json;charset=utf-8')
        self.end_headers()
        self.wfile.write(reply)

    def do_POST(self):
        self.do_GET(self.rfile.read(int(self.headers.get('Content-Length', 0))))


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8090), Handler).serve_forever()
