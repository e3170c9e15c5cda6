/* Sample data: one company, a few cities in three states, a vehicle, an NF-e and a CT-e. */

insert into CIDADES values (3550308, 'São Paulo', 'SP', '3550308', '01001000');
insert into CIDADES values (3509502, 'Campinas', 'SP', '3509502', '13010000');
insert into CIDADES values (3548500, 'Santos', 'SP', '3548500', '11010000');
insert into CIDADES values (4106902, 'Curitiba', 'PR', '4106902', '80010000');
insert into CIDADES values (4113700, 'Londrina', 'PR', '4113700', '86010000');
insert into CIDADES values (3304557, 'Rio de Janeiro', 'RJ', '3304557', '20010000');
insert into CIDADES values (3303302, 'Niterói', 'RJ', '3303302', '24020000');

insert into INF_EMPRESA values ('12.345.678/0001-95', '110.042.490.114', 'Transportes Exemplo Ltda', 'Exemplo Cargas',
    'Rua das Flores', '100', 'Galpão 2', 'Centro', '13010-000', '3509502', '(19) 3232-0000', 3509502);

insert into SEQUENCIA_MDFE values (1);
insert into CONFIGURA_MDFE values ('H');
insert into CERTIFICADO_DIGITAL values ('transportes exemplo ltda', 'certificado123');

insert into VEICULOS values (1, 'S', '12345678', '12345678901', 'ABC1D23', 8500, 14000, '60', '01', '02', 'SP',
    null, null, null, null, null, null);
insert into VEICULOS values (2, 'N', '87654321', '10987654321', 'XYZ9A87', 7000, 12000, '45', '03', '01', 'PR',
    '98765432100', '11223344', '9012345678', 'José Agregado', 'PR', '0');

insert into NFE_DADOS values (1, '35261212345678000195550010000012341000012340');
insert into NFE_DESTINATARIO values (1, 4106902, '80010000', '4106902');
insert into CTE_DADOS values (1, '35261212345678000195570010000004321000004320');
insert into CTE_DESTINATARIO values (1, 3304557, '20010000', '3304557');
